/*
 * Cell for a home-screen entry. It inflates item_home once and, on each bind, copies the icon,
 * title and background resources from a HomeItem into its image and text views.
 */
package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.adapter.AdapterItemView;
import com.torrebex.videoeditor.entity.HomeItem;

public class HomeItemView extends FrameLayout implements AdapterItemView<HomeItem> {

    /**
     * Package-private, so other classes in this package can reach the inflated views directly.
     */
    AppCompatImageView ivPicture;
    AppCompatTextView tvTitle;


    public HomeItemView(@NonNull Context context) {
        this(context, null);
    }

    public HomeItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_home, this, true);
        ivPicture = contentView.findViewById(R.id.iv_picture);
        tvTitle = contentView.findViewById(R.id.tv_title);

    }

    @Override
    public void bindItem(HomeItem item, int position) {
        // A null item is skipped, leaving the views as last bound. The icon goes in as the image
        // source, and the background resource sits behind it on the same view.
        if (item != null) {
            ivPicture.setImageResource(item.getIcon());
            tvTitle.setText(item.getTitle());
            ivPicture.setBackgroundResource(item.getBg());
        }
    }


}
