/*
 * Base list cell for a picked-media strip. It inflates a thumbnail-and-delete layout once at
 * construction, and on each bind shows either an add tile or the media file's image. Subclasses
 * only supply getPath from the bound item. The picture and delete views are exposed so an adapter
 * can attach click handlers.
 */
package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.adapter.AdapterItemView;
import com.torrebex.videoeditor.util.ViewUtils;
import com.bumptech.glide.Glide;

import java.io.File;

public abstract class BaseSelectItemView<T> extends FrameLayout implements AdapterItemView<T> {

    /**
     * Last non-null item passed to bindItem. Subclasses read it in getPath, so it is null until
     * the first bind.
     */
    protected T item;

    private AppCompatImageView ivPicture;

    private AppCompatImageView ivDelete;


    public BaseSelectItemView(@NonNull Context context) {
        this(context, null);
    }

    public BaseSelectItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSelectItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_mix_video, this, true);
        ivPicture = contentView.findViewById(R.id.iv_picture);
        ivDelete = contentView.findViewById(R.id.iv_delete);
    }

    @Override
    public void bindItem(T item, int position) {
        // A null item leaves the view showing whatever it last bound.
        if (item != null) {
            this.item = item;
            // The literal path pick, compared without case, marks the add entry: it shows the add
            // icon and passes true to setInvisible for the delete icon.
            if (getPath().equalsIgnoreCase("pick")) {
                ivPicture.setImageResource(R.mipmap.ic_pick_add);
                ViewUtils.setInvisible(ivDelete, true);
            } else {
                // Real entries load the file at getPath through Glide, with the default video icon
                // shown while loading and on failure.
                Glide.with(this)
                        .load(new File(getPath()))
                        .placeholder(R.mipmap.ic_video_default)
                        .error(R.mipmap.ic_video_default)
                        .into(ivPicture);
                ViewUtils.setInvisible(ivDelete, false);
            }
        }
    }

    public abstract String getPath();

    public AppCompatImageView getIvDelete() {
        return ivDelete;
    }

    public AppCompatImageView getIvPicture() {
        return ivPicture;
    }
}
