/*
 * Card cell for a main-menu entry. It inflates item_main once and, on each bind, fills the image
 * and title from a MainItem and uses the item's color value as the card's background resource.
 */
package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.adapter.AdapterItemView;
import com.torrebex.videoeditor.entity.MainItem;

public class MainItemView extends FrameLayout implements AdapterItemView<MainItem> {

    private CardView cvItem;
    private AppCompatImageView ivPicture;
    private AppCompatTextView tvTitle;


    public MainItemView(@NonNull Context context) {
        this(context, null);
    }

    public MainItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_main, this, true);
        ivPicture = contentView.findViewById(R.id.iv_picture);
        tvTitle = contentView.findViewById(R.id.tv_title);
        // All three ids must exist in item_main, or bindItem fails on a null view.
        cvItem = contentView.findViewById(R.id.cv_item);
    }

    @Override
    public void bindItem(MainItem item, int position) {
        if (item != null) {
            ivPicture.setImageResource(item.getIcon());
            tvTitle.setText(item.getTitle());
            // getColor is passed to setBackgroundResource, so it must be a resource id such as a
            // color or drawable, not a packed ARGB value.
            cvItem.setBackgroundResource(item.getColor());
        }
    }


}
