/*
 * Previews a video and exports a copy at a speed chosen on a seek bar. onCreate sets up the bar
 * and its label, then loads the path and duration from the launching intent. Dragging the bar only
 * updates the label. save reads the bar once, derives two factors from it and sends them to
 * VolumePresenter with a newly numbered output path. The player is paused, resumed and released
 * with the activity lifecycle.
 */
package com.torrebex.videoeditor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.ui.contract.VolumeContract;
import com.torrebex.videoeditor.ui.contract.VolumePresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.widget.VideoPlayerView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class SpeedActivity extends BaseToolbarPresenterSaveActivity
        implements VolumeContract.View2 {
    private VideoPlayerView videoPlayer;
    private IndicatorSeekBar speedBar;
    private TextView speedLabel;

    private String videoPath;
    private String formatText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed;
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    protected VolumeContract.Presenter newPresenter() {
        return new VolumePresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadVideo(getIntent());
    }

    private void initViews() {
        // format_speed is formatted with one float argument, both while seeking and for the
        // initial label.
        formatText = getResources().getString(R.string.format_speed);
        videoPlayer = findViewById(R.id.video_player_view);
        speedBar = findViewById(R.id.speed_seek_bar);
        speedLabel = findViewById(R.id.tv_speed);

        speedBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only the label follows the drag; the value is not stored, because submitSpeed
                // reads the bar directly.
                speedLabel.setText(String.format(formatText, seekParams.progressFloat));
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // The label starts at 1 before any drag, whatever the bar's own starting value is.
        speedLabel.setText(String.format(formatText, 1f));
    }

    @Override
    public void showError(String error) {
        ToastUtils.showToast(error);
    }

    @Override
    public void showInfo(String info) {
        ToastUtils.showToast(info);
    }

    @Override
    public void save() {
        submitSpeed();
    }

    /**
     * For bar value m this sends 1 / m and 2.5 - |m - 2.5|. m = 1 gives 1.0 and 1.0, and m = 2
     * gives 0.5 and 2.0. The second value equals m while m ≤ 2.5.
     */
    public void submitSpeed() {
        // The bar is read once, so both factors come from the same value. The output path is built
        // in the same call, which advances the stored counter.
        float speedMultiplier = speedBar.getProgressFloat();
        ((VolumeContract.Presenter) presenter).export(videoPath, buildOutputPath(),
                1F / speedMultiplier,
                2.5F - Math.abs(speedMultiplier - 2.5F), 1);
    }

    @NonNull
    private String buildOutputPath() {
        // The counter is read, incremented and saved before the path is returned. For example, a
        // file named "clip" with a stored count of 0 gives speedDir + "clip1_speed.mp4".
        int badgeCount = Preferences.getInstance().getInt("speed_badge_count");
        badgeCount++;
        String outputName = FileUtils.getFileNameWithoutExtension(videoPath) + badgeCount;
        Preferences.getInstance().putInt("speed_badge_count", badgeCount);
        return AppPaths.speedDir + outputName.replaceAll(" ", "") + "_speed.mp4";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 replaces the video with a newly picked one; request 5 returning OK closes the
        // screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadVideo(data);
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Null data keeps the previous path; a missing duration extra becomes 0.
     */
    private void loadVideo(@Nullable Intent data) {
        if (data != null) {
            videoPath = data.getStringExtra("videoPath");
            long videoDuration = data.getLongExtra("duration", 0L);
            if (videoPlayer != null) {
                videoPlayer.setVideo(videoPath, videoDuration);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void showToast(String message) {

    }


}
