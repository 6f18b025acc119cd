package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.torrebex.videoeditor.R;

import java.io.File;

/**
 * Plays one local video in an ExoPlayer PlayerView. Once the video size is known it reports the
 * size and the bounds of the shown picture (PlayerView pixels), and while playing the progress
 * every 500 ms.
 */
public class VideoPlayerView extends FrameLayout {

    private PlayerView playerView;
    private SimpleExoPlayer exoPlayer;
    private OnVideoPreviewListener previewListener;
    private long duration;
    private int videoWidth;
    private int videoHeight;

    private final Handler handler = new Handler();
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (previewListener != null) {
                previewListener.onVideoProgress((int) exoPlayer.getCurrentPosition(), (int) duration,
                        (int) exoPlayer.getBufferedPosition(), exoPlayer.getBufferedPercentage());
            }
            handler.postDelayed(this, 500);
        }
    };

    public VideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_video_player_view, this, true);
        playerView = contentView.findViewById(R.id.player_view);
        // Created here, so screens can hand it to PreviewCropPlayerView before setVideo.
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        exoPlayer.addListener(playerListener);
        playerView.setPlayer(exoPlayer);
        // The surface's parent frame is resized to the video's aspect ratio and centred, so its
        // bounds are the shown picture in PlayerView pixels.
        View contentFrame = (View) playerView.getVideoSurfaceView().getParent();
        contentFrame.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onPictureLaidOut(left, top, right, bottom));
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
            videoWidth = videoSize.width;
            videoHeight = videoSize.height;
            // Forces a layout pass of the picture frame even when its aspect ratio did not change,
            // so onPictureLaidOut reports the new size.
            ((View) playerView.getVideoSurfaceView().getParent()).requestLayout();
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            handler.removeCallbacks(progressRunnable);
            if (isPlaying) {
                handler.post(progressRunnable);
            }
        }
    };

    private void onPictureLaidOut(int left, int top, int right, int bottom) {
        if (previewListener != null && videoWidth > 0 && videoHeight > 0) {
            previewListener.onVideoPreviewSize(videoWidth, videoHeight, right - left, bottom - top);
            previewListener.onCropChanged(top, bottom, left, right);
        }
    }

    /**
     * Loads the file and starts playing; duration (ms) is the total reported with the progress.
     */
    public void setVideo(String path, long duration) {
        this.duration = duration;
        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    public void setLoop(boolean loop) {
        exoPlayer.setRepeatMode(loop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public void resume() {
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Stops the progress reports and frees the player; the view cannot play afterwards.
     */
    public void release() {
        handler.removeCallbacks(progressRunnable);
        exoPlayer.release();
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public void setOnVideoPreviewListener(OnVideoPreviewListener listener) {
        this.previewListener = listener;
    }

    /**
     * Screens override only the callbacks they need.
     */
    public interface OnVideoPreviewListener {
        /**
         * Bounds of the shown picture in PlayerView pixels, each time it is laid out.
         */
        default void onCropChanged(int top, int bottom, int left, int right) {
        }

        /**
         * Not fired by this view.
         */
        default void onCropDone(int top, int bottom, int left, int right) {
        }

        /**
         * Video size in pixels (e.g. 1920, 1080) and the size of the shown picture on screen.
         */
        default void onVideoPreviewSize(int videoWidth, int videoHeight, int shownWidth, int shownHeight) {
        }

        /**
         * Every 500 ms while playing: position, total and buffered position in ms, buffered percent.
         */
        default void onVideoProgress(int playTime, int totalTime, int loadTime, int percent) {
        }
    }

    /**
     * Implemented by CutActivity; this view calls nothing on it.
     */
    public interface PlaybackListener {
    }
}
