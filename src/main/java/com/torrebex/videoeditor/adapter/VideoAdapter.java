/*
 * Has ListAdapter build a VideoItemView for each row; it starts with a null list and creates views
 * from the base class's context field.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;

import com.torrebex.videoeditor.base.adapter.ListAdapter;
import com.torrebex.videoeditor.widget.VideoItemView;

public class VideoAdapter extends ListAdapter {

    public VideoAdapter(Context context) {
        super(context, null);
    }

    @Override
    protected VideoItemView createItemView(Context context) {
        return new VideoItemView(this.context);
    }
}
