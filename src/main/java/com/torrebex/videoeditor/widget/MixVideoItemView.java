/*
 * Mix-video cell that reuses the base select layout and binding, and supplies the bound Video's
 * path as the thumbnail source.
 */
package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrebex.videoeditor.entity.Video;

public class MixVideoItemView extends BaseSelectItemView<Video> {

    public MixVideoItemView(@NonNull Context context) {
        this(context, null);
    }

    public MixVideoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MixVideoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getPath() {
        return item.getPath();
    }
}
