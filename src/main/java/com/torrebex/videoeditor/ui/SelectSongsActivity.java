/*
 * Lists songs from SongPresenter in a pull-to-refresh list, plays previews through one shared
 * AudioPlayer, and returns the chosen song to the caller. Songs load in onCreate and again on each
 * pull; every result stops playback and replaces the list. Playback tracks one item view and its
 * adapter position, and the player callbacks drive that view's progress. Choosing a song finishes
 * the screen with its path, duration and display name in the same extra keys the video screens
 * read.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.SongAdapter;
import com.torrebex.videoeditor.base.BaseToolbarPresenterActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.entity.Song;
import com.torrebex.videoeditor.ui.contract.SongContract;
import com.torrebex.videoeditor.ui.contract.SongPresenter;
import com.torrebex.videoeditor.util.AudioPlayer;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.widget.SongItemView;
import com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView;

import java.util.List;

public class SelectSongsActivity extends BaseToolbarPresenterActivity
        implements SwipeRefreshLayout.OnRefreshListener, SongContract.View2 {
    private KmRecyclerView songList;
    private SwipeRefreshLayout refreshLayout;
    private SongAdapter songAdapter;
    private AudioPlayer audioPlayer;

    private SongItemView playingItem;
    /**
     * -1 means no row is playing; the same value is passed to the adapter so it can mark rows.
     */
    private int playingPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_song;
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Each callback updates only the item view currently marked as playing and does nothing when
     * none is set.
     */
    private AudioPlayer.PlaybackListener playerListener = new AudioPlayer.PlaybackListener() {
        @Override
        public void onDurationReady(int durationInMillSec) {
            if (playingItem != null)
                playingItem.setDurationMax(durationInMillSec);
        }

        @Override
        public void onProgress(int timeInMs) {
            if (playingItem != null)
                playingItem.updateProgress(timeInMs);
        }

        @Override
        public void onPlayComplete() {
            if (playingItem != null)
                playingItem.reset();
        }
    };

    private SongItemView.OnSongSelectListener songSelectListener = this::onSongSelected;

    /**
     * The audio path goes under the "videoPath" key, which is the key SongPhotosActivity reads
     * back. A null song leaves the screen open.
     */
    private void onSongSelected(Song song, int position) {
        if (song != null) {
            Intent data = new Intent();
            data.putExtra("videoPath", song.getPath());
            data.putExtra("duration", song.getDuration());
            data.putExtra("name", song.getDisplayName());

            setResult(RESULT_OK, data);
            finish();
        }
    }

    private SongItemView.OnSongItemListener itemPlayListener = new SongItemView.OnSongItemListener() {
        @Override
        public void onSongPlay(Song song, int position) {
            // The previous row is reset only when a different position starts, so pressing play on
            // the same row again does not reset it first.
            if (playingPosition != -1 && playingPosition != position && playingItem != null) {
                playingItem.reset();
            }

            // The holder is null when the row is off screen or not yet laid out. In that case no
            // audio starts, yet playingPosition and the adapter still move to the new position.
            RecyclerView.ViewHolder holder = songList.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                playingItem = (SongItemView) holder.itemView;
                playingItem.startPlaying(position);

                audioPlayer.play(song.getPath());
            }

            playingPosition = position;
            songAdapter.setPlayingPosition(playingPosition);
        }

        @Override
        public void onSongStop(Song song, int position) {
            // Stopping applies only to the current position. playingPosition itself is kept, and
            // the item view is not reset here.
            if (playingPosition == position && audioPlayer != null) {
                songAdapter.setPlayingPosition(-1);
                audioPlayer.stop();
            }
        }
    };

    public static void start(Activity from, int requestCode) {
        Intent startIntent = new Intent(from, SelectSongsActivity.class);
        from.startActivityForResult(startIntent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        onRefresh();
        // Calling onRefresh directly does not show the spinner, so it is turned on by hand;
        // showSongs and showError turn it off again.
        refreshLayout.setRefreshing(true);
    }

    private void initViews() {
        songList = (KmRecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        // One player serves the whole screen. Its listener is attached before any play call, so
        // the first track already reports duration and progress.
        audioPlayer = new AudioPlayer();
        audioPlayer.setListener(playerListener);

        songAdapter = new SongAdapter(this, itemPlayListener, songSelectListener);
        songList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        songList.setLayoutManager(new LinearLayoutManager(this));
        songList.setAdapter(songAdapter);
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN, Color.BLUE);
        refreshLayout.setOnRefreshListener(this);
    }

    protected SongPresenter newPresenter() {
        return new SongPresenter(this);
    }

    @Override
    public void showSongs(List<Song> songs) {
        // Stops playback before the rows are replaced, so a stale item view does not keep
        // receiving progress.
        stopPlaying();
        refreshLayout.setRefreshing(false);
        songAdapter.clear();
        songAdapter.addAll(songs);
    }


    @Override
    public void showError(String error) {
        stopPlaying();
        refreshLayout.setRefreshing(false);
        ToastUtils.showToast(error);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onRefresh() {
        ((SongContract.Presenter) presenter).loadSongs();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlaying();
    }

    /**
     * Resets the audio and the item view only; playingPosition and the adapter's playing position
     * keep their last values.
     */
    private void stopPlaying() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        if (playingItem != null) {
            playingItem.reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }
}
