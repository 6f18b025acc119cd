/*
 * Picture cell that reuses the base select layout and binding, and supplies the bound Picture's
 * path for Glide to load.
 */
package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrebex.videoeditor.entity.Picture;

public class PhotoPictureItemView extends BaseSelectItemView<Picture> {

    public PhotoPictureItemView(@NonNull Context context) {
        this(context, null);
    }

    public PhotoPictureItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoPictureItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getPath() {
        return item.getPath();
    }
}
