package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.adapter.AdapterItemView;
import com.torrebex.videoeditor.entity.Song;
import com.torrebex.videoeditor.util.StringUtils;

/**
 * Song row: name, artist and duration. Tapping the row or its play button asks to preview the song
 * (or stops it while playing); the progress bar shows while it plays. "Use" picks the song.
 */
public class SongItemView extends FrameLayout implements AdapterItemView<Song> {

    private AppCompatImageView ivPlay;
    private TextView tvName;
    private TextView tvArtist;
    private TextView tvDuration;
    private ProgressBar pbProgress;

    private OnSongItemListener playListener;
    private OnSongSelectListener selectListener;

    private Song song;
    private int position;
    private boolean playing;

    public SongItemView(@NonNull Context context) {
        this(context, null);
    }

    public SongItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_song_item, this, true);
        ivPlay = contentView.findViewById(R.id.iv_play);
        tvName = contentView.findViewById(R.id.tv_name);
        tvArtist = contentView.findViewById(R.id.tv_artist);
        tvDuration = contentView.findViewById(R.id.tv_duration);
        pbProgress = contentView.findViewById(R.id.pb_progress);

        // Set on inner views, so a click listener the adapter may put on the row does not replace
        // them.
        contentView.findViewById(R.id.layout_song).setOnClickListener(this::onPlayClick);
        ivPlay.setOnClickListener(this::onPlayClick);
        contentView.findViewById(R.id.tv_select).setOnClickListener(this::onSelectClick);
    }

    @Override
    public void bindItem(Song item, int position) {
        if (item != null) {
            this.song = item;
            this.position = position;
            tvName.setText(item.getDisplayName());
            tvArtist.setText(item.getArtist());
            tvDuration.setText(StringUtils.formatDuration(item.getDuration()));
        }
    }

    /**
     * Shows this row as playing when it is the adapter's playing position, else as stopped.
     */
    public void setPlayingPosition(int playingPosition) {
        if (playingPosition == position) {
            showPlaying();
        } else {
            reset();
        }
    }

    /**
     * Called by the screen once it starts this row's audio.
     */
    public void startPlaying(int position) {
        this.position = position;
        showPlaying();
        pbProgress.setProgress(0);
    }

    private void showPlaying() {
        playing = true;
        ivPlay.setImageResource(android.R.drawable.ic_media_pause);
        pbProgress.setVisibility(VISIBLE);
    }

    /**
     * Progress bar length in ms, known once the player has prepared.
     */
    public void setDurationMax(int durationInMs) {
        pbProgress.setMax(durationInMs);
    }

    public void updateProgress(int timeInMs) {
        pbProgress.setProgress(timeInMs);
    }

    /**
     * Back to the stopped look: play icon, no progress.
     */
    public void reset() {
        playing = false;
        ivPlay.setImageResource(android.R.drawable.ic_media_play);
        pbProgress.setProgress(0);
        pbProgress.setVisibility(GONE);
    }

    private void onPlayClick(View view) {
        if (playing) {
            reset();
            playListener.onSongStop(song, position);
        } else {
            playListener.onSongPlay(song, position);
        }
    }

    private void onSelectClick(View view) {
        selectListener.onSongSelected(song, position);
    }

    public void setOnPlayAudioListener(OnSongItemListener listener) {
        this.playListener = listener;
    }

    public void setOnItemClickListener(OnSongSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Preview requests from a row.
     */
    public interface OnSongItemListener {
        void onSongPlay(Song song, int position);

        void onSongStop(Song song, int position);
    }

    /**
     * The row's song was picked.
     */
    public interface OnSongSelectListener {
        void onSongSelected(Song song, int position);
    }
}
