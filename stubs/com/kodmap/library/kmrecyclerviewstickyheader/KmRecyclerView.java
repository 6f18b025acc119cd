/*
 * Stand-in for com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView (kodmap
 * KmRecyclerViewStickyHeader library, not served): a RecyclerView that, when its adapter is a
 * KmStickyListener, keeps the current section's header drawn at its top.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class KmRecyclerView extends RecyclerView {
    private KmHeaderItemDecoration headerDecoration;

    public KmRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (headerDecoration != null) {
            removeItemDecoration(headerDecoration);
            headerDecoration = null;
        }
        if (adapter instanceof KmStickyListener) {
            headerDecoration = new KmHeaderItemDecoration((KmStickyListener) adapter);
            addItemDecoration(headerDecoration);
        }
    }
}
