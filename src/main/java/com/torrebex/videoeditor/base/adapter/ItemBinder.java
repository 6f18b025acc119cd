package com.torrebex.videoeditor.base.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ListAdapter's holder: it only wraps the AdapterItemView, which binds itself.
 */
public class ItemBinder extends RecyclerView.ViewHolder {

    public ItemBinder(@NonNull View itemView) {
        super(itemView);
    }
}
