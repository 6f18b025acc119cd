/*
 * List row for a picture file. It inflates item_picture once and, on each bind, shows the
 * Picture's name, its formatted size, and a thumbnail that Glide loads from its path.
 */
package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.adapter.AdapterItemView;
import com.torrebex.videoeditor.entity.Picture;
import com.bumptech.glide.Glide;

import java.io.File;

public class PictureItemView extends FrameLayout implements AdapterItemView<Picture> {

    private AppCompatImageView ivPicture;
    private TextView tvName;
    private TextView tvSize;

    public PictureItemView(@NonNull Context context) {
        this(context, null);
    }

    public PictureItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_picture, this, true);
        ivPicture = contentView.findViewById(R.id.iv_picture);
        // The name view uses the layout's tv_title id.
        tvName = contentView.findViewById(R.id.tv_title);
        tvSize = contentView.findViewById(R.id.tv_size);
    }

    @Override
    public void bindItem(Picture item, int position) {
        // A null item is skipped, and the row keeps its previous content.
        if (item != null) {
            tvName.setText(item.getName());
            tvSize.setText(item.getSizeFormat());
            // Glide.with(this) ties the request to this view. Loading into ivPicture replaces any
            // earlier request on that view, so a recycled row ends up with its own image. The
            // default video icon covers loading and failure.
            Glide.with(this)
                    .load(new File(item.getPath()))
                    .placeholder(R.mipmap.ic_video_default)
                    .error(R.mipmap.ic_video_default)
                    .into(ivPicture);
        }
    }
}
