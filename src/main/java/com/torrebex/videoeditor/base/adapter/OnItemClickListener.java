package com.torrebex.videoeditor.base.adapter;

/**
 * Receives the adapter position of a tapped ListAdapter row.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
