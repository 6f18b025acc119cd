/*
 * Makes ListAdapter create a HomeItemView for each row; the context and list go unchanged to the
 * ListAdapter constructor.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;

import com.torrebex.videoeditor.base.adapter.ListAdapter;
import com.torrebex.videoeditor.widget.HomeItemView;

import java.util.List;

public class HomeAdapter extends ListAdapter {

    public HomeAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected HomeItemView createItemView(Context context) {
        return new HomeItemView(context);
    }
}
