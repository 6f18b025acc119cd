/*
 * Makes ListAdapter build a MainItemView for every row, passing the given context and list
 * straight to its constructor.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;

import com.torrebex.videoeditor.base.adapter.ListAdapter;
import com.torrebex.videoeditor.widget.MainItemView;

import java.util.List;

public class MainAdapter extends ListAdapter {

    public MainAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected MainItemView createItemView(Context context) {
        return new MainItemView(context);
    }
}
