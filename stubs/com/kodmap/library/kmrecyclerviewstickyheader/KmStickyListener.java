/*
 * Stand-in for com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener (kodmap
 * KmRecyclerViewStickyHeader library, not served): what an adapter tells KmRecyclerView about its
 * section headers.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.view.View;

public interface KmStickyListener {
    /** The adapter position of the header for the item; null or negative for none. */
    Integer getHeaderPositionForItem(Integer itemPosition);

    /** The layout resource of the header at that position. */
    Integer getHeaderLayout(Integer headerPosition);

    void bindHeaderData(View header, Integer headerPosition);

    Boolean isHeader(Integer itemPosition);
}
