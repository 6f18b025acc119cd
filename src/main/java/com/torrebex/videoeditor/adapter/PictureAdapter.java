/*
 * Has ListAdapter build a PictureItemView per row, starting with no list and using the context
 * field kept by the base class.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;

import com.torrebex.videoeditor.base.adapter.ListAdapter;
import com.torrebex.videoeditor.widget.PictureItemView;

public class PictureAdapter extends ListAdapter {

    public PictureAdapter(Context context) {
        super(context, null);
    }

    @Override
    protected PictureItemView createItemView(Context context) {
        return new PictureItemView(this.context);
    }
}
