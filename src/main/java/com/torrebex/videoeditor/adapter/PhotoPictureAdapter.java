/*
 * Shows picture rows through ListAdapter, with the last position acting as an add tile. Every bind
 * wires the row's delete icon to onDeleteClick and its picture to handleItemClick. Both forward to
 * the PictureActionListener given at construction.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrebex.videoeditor.base.adapter.ListAdapter;
import com.torrebex.videoeditor.widget.PhotoPictureItemView;

public class PhotoPictureAdapter extends ListAdapter {
    private PictureActionListener listener;


    public PhotoPictureAdapter(Context context, PictureActionListener listener) {
        super(context, null);
        this.listener = listener;
    }

    @Override
    protected PhotoPictureItemView createItemView(Context context) {
        return new PhotoPictureItemView(this.context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        (((PhotoPictureItemView) holder.itemView).getIvDelete()).setOnClickListener(v -> onDeleteClick(holder, v));
        ((PhotoPictureItemView) holder.itemView).getIvPicture().setOnClickListener(v -> handleItemClick(holder, v));
    }

    private void onDeleteClick(RecyclerView.ViewHolder holder, View view) {
        listener.onDeleteClick(holder.getAdapterPosition());
    }

    /**
     * Compares the position at click time with the last index; with four items, a tap at position
     * 3 calls onAddClick and a tap at 0 to 2 calls onPictureClick.
     */
    private void handleItemClick(RecyclerView.ViewHolder holder, View view) {
        if (holder.getAdapterPosition() == getItemCount() - 1) {
            listener.onAddClick();
        } else {
            listener.onPictureClick(holder.getAdapterPosition());
        }
    }
}
