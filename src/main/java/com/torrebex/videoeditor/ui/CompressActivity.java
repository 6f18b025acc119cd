/*
 * Plays the incoming video and exports it through a SpeedPresenter, using the seek bar value as
 * the strength. The video path and duration come from the launching intent or from an OK result
 * for request code 1. While the bar moves, it only updates a text label. Its value is read only
 * when save() calls submitCompress, which also builds a new numbered output path. An OK result for
 * request code 5 closes the screen.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.ui.contract.SpeedContract;
import com.torrebex.videoeditor.ui.contract.SpeedPresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.widget.VideoPlayerView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Screen that exports the video at the compression strength read from the seek bar.
 */
public class CompressActivity extends BaseToolbarPresenterSaveActivity implements SpeedContract.View2 {

    private VideoPlayerView videoPlayerView;

    private IndicatorSeekBar compressionSeekBar;

    private TextView compressTextView;

    /**
     * Template from string resources; each update fills it with one number, either the bar's
     * progress or the starting 100.
     */
    private String formatString;

    private String videoPath;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * createPresenter delegates here, so a subclass can return another SpeedContract.Presenter by
     * overriding only this method.
     */
    protected  SpeedContract.Presenter newPresenter() {
        return new SpeedPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compress;
    }


    private void initViews() {
        videoPlayerView = (VideoPlayerView) findViewById(R.id.video_player_view);
        compressionSeekBar = (IndicatorSeekBar) findViewById(R.id.speed_seek_bar);
        compressTextView = (TextView) findViewById(R.id.tv_compress);
        // Loaded before the listener is attached, because both the listener and the starting label
        // format with it.
        formatString = getString(R.string.format_compress);

        // Only onSeeking updates the label, from its progress field. The other two
        // callbacks do nothing.
        compressionSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                compressTextView.setText(String.format(formatString, seekParams.progress));
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Only the label is set to 100 here; the bar's own position is left as it is, so the two
        // can differ until the first onSeeking call.
        compressTextView.setText(String.format(formatString, 100));
    }

    @Override
    public void showMessage(String message) {

    }

    /**
     * 显示提示
     * @param msg 需显示的提示内容
     */
    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * 显示错误
     * @param msg 需显示的错误信息
     */
    @Override
    public void showError(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * Unlike the sound screen, nothing here checks that a video path has arrived before export is
     * called.
     */
    public void submitCompress() {
        // The bar value goes to export as the compression strength unchanged, with no range
        // enforced here.
        float compression = compressionSeekBar.getProgressFloat();
        ((SpeedContract.Presenter) presenter).export(videoPath, buildOutputPath(), compression, 1);
    }

    @NonNull
    private String buildOutputPath() {
        // Same counter scheme as the other screens, but under its own key. For example, base name
        // "a b" with a stored count of 0 gives composeDir + "ab1_compose.mp4".
        int badgeCount = Preferences.getInstance().getInt("compose_badge_count");
        badgeCount++;
        String outputName = FileUtils.getFileNameWithoutExtension(videoPath) + badgeCount;
        Preferences.getInstance().putInt("compose_badge_count", badgeCount);
        return AppPaths.composeDir + outputName.replaceAll(" ", "") + "_compose.mp4";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The result carries a video in the same extras as the launch intent, so handleIntent
            // replaces the current video and player contents.
            handleIntent(data);
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * A null intent leaves the current video unchanged; a missing duration extra becomes 0.
     */
    private void handleIntent(@Nullable Intent intent) {
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
            long duration = intent.getLongExtra("duration", 0);
            // The player is loaded only when the view was found in the layout.
            if (videoPlayerView != null) {
                videoPlayerView.setVideo(videoPath, duration);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused while the screen is in the background and resumed in onResume.
        if (videoPlayerView != null) {
            videoPlayerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (videoPlayerView != null) {
            videoPlayerView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released after the base class's onDestroy has run.
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
    }

    @Override
    public void save() {
        submitCompress();
    }
}
