/*
 * Lists Song entries with two view types: header rows that show a song initial, and regular rows
 * drawn by SongItemView. getItemViewType reads each Song's item type. onCreateViewHolder and
 * onBindViewHolder branch on Song.Header and send other rows to ListAdapter. The KmStickyListener
 * methods supply the layout and text for a pinned header view. On bind, playingPosition is pushed
 * into every regular row so the row can mark the song being played.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.adapter.ItemBinder;
import com.torrebex.videoeditor.base.adapter.ListAdapter;
import com.torrebex.videoeditor.entity.Song;
import com.torrebex.videoeditor.widget.SongItemView;

public class SongAdapter extends ListAdapter<Song, ItemBinder>
        implements com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener {
    private SongItemView.OnSongItemListener playListener;
    private SongItemView.OnSongSelectListener itemClickListener;
    /**
     * Position of the song being played, -1 by default; setPlayingPosition only stores it, so rows
     * show a change when they are next bound.
     */
    private int playingPosition = -1;

    public SongAdapter(Context context, SongItemView.OnSongItemListener playListener, SongItemView.OnSongSelectListener itemClickListener) {
        super(context, null);
        this.playListener = playListener;
        this.itemClickListener = itemClickListener;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    @Override
    protected SongItemView createItemView(Context context) {
        // Both listeners are attached once when the view is created, so rows recycled for other
        // songs keep the same handlers.
        SongItemView itemView = new SongItemView(this.context);
        itemView.setOnPlayAudioListener(playListener);
        itemView.setOnItemClickListener(itemClickListener);
        return itemView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows are inflated here from the layout returned by getHeaderLayout; all other types go to
        // ListAdapter.
        if (viewType == Song.Header) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getHeaderLayout(0), parent, false);
            return new SongHeaderViewHolder(v);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == Song.Header) {
            ((SongHeaderViewHolder) holder).bindHeader(getItem(position));
        } else {
            super.onBindViewHolder(holder, position);
            ((SongItemView) holder.itemView).setPlayingPosition(playingPosition);
        }
    }

    @Override
    public Integer getHeaderLayout(Integer position) {
        return R.layout.item_song_header;
    }

    /**
     * Fills the sticky header from the Song at headerPosition, falling back to empty text when
     * getItem returns null.
     */
    @Override
    public void bindHeaderData(View headerView, Integer headerPosition) {
        TextView headerText = headerView.findViewById(R.id.tv_title);
        Song song = getItem(headerPosition);
        headerText.setText(song != null ? song.getInitial() : "");
    }

    /**
     * Maps each item to its own position, so the pinned header shows the initial of the item at
     * that position; for example, item 7 uses Song 7.
     */
    @Override
    public Integer getHeaderPositionForItem(Integer itemPosition) {
        return itemPosition;
    }

    /**
     * Reports no position as a header to the sticky library, regardless of the Song view types.
     */
    @Override
    public Boolean isHeader(Integer itemPosition) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    class SongHeaderViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleView;

        SongHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        void bindHeader(Song item) {
            titleView.setText(item != null ? item.getInitial() : "");
        }
    }
}
