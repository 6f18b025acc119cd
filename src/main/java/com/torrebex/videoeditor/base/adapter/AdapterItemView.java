package com.torrebex.videoeditor.base.adapter;

/**
 * A row view of ListAdapter that shows one item.
 */
public interface AdapterItemView<T> {

    void bindItem(T item, int position);
}
