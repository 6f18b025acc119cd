/*
 * Callbacks for picture rows: add tile taps, picture taps and delete taps, the latter two by
 * adapter position.
 */
package com.torrebex.videoeditor.adapter;

public interface PictureActionListener {
    void onAddClick();

    void onPictureClick(int position);

    void onDeleteClick(int position);
}
