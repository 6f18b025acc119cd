/*
 * Lists videos in a ListAdapter whose last row serves as an add tile, and routes clicks to a
 * PictureActionListener. After the base bind, each row gets a delete handler and a picture
 * handler. The picture handler calls onAddClick for the last position and onPictureClick for the
 * others.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrebex.videoeditor.base.adapter.ListAdapter;
import com.torrebex.videoeditor.widget.MixVideoItemView;

/**
 * Starts with no list. The last position is treated as the add tile, and every other position is a
 * video.
 */
public class MixVideoAdapter extends ListAdapter {
    private PictureActionListener listener;

    public MixVideoAdapter(Context context, PictureActionListener listener) {
        super(context, null);
        this.listener = listener;
    }

    @Override
    protected MixVideoItemView createItemView(Context context) {
        return new MixVideoItemView(this.context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Listeners are set again on every bind and read holder.getAdapterPosition() only when
        // clicked, so they report the row's current position even after items shift.
        super.onBindViewHolder(holder, position);
        (((MixVideoItemView) holder.itemView).getIvDelete()).setOnClickListener(v -> onDeleteClick(holder, v));
        ((MixVideoItemView) holder.itemView).getIvPicture().setOnClickListener(v -> handleItemClick(holder, v));
    }

    private void onDeleteClick(RecyclerView.ViewHolder holder, View view) {
        listener.onDeleteClick(holder.getAdapterPosition());
    }

    private void handleItemClick(RecyclerView.ViewHolder holder, View view) {
        if (holder.getAdapterPosition() == getItemCount() - 1) {
            listener.onAddClick();
        } else {
            listener.onPictureClick(holder.getAdapterPosition());
        }
    }
}
