/*
 * Trims the incoming video to a range picked on a preview strip and exports it through a
 * CropPresenter. The path and duration come from the launching intent or from an OK result for
 * request code 1. Both are loaded into the main player and the range preview. initViews gives the
 * preview the main player's ExoPlayer. save() forwards to submitCut, and an OK result for request
 * code 5 closes the screen.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.ui.contract.CropContract;
import com.torrebex.videoeditor.ui.contract.CropPresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.widget.PreviewCropPlayerView;
import com.torrebex.videoeditor.widget.VideoPlayerView;

public class CutActivity extends BaseToolbarPresenterSaveActivity implements CropContract.View2, VideoPlayerView.PlaybackListener {
    private PreviewCropPlayerView previewCropPlayerView;

    private VideoPlayerView videoPlayerView;

    private String videoPath;
    /**
     * Kept as a field because export receives the full length of the video along with the chosen
     * range.
     */
    private long duration;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * createPresenter delegates here, so a subclass can supply another CropContract.Presenter by
     * overriding only this method.
     */
    protected CropContract.Presenter newPresenter() {
        return new CropPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cut;
    }

    private void initViews() {
        previewCropPlayerView = (PreviewCropPlayerView) findViewById(R.id.preview_crop_player_view);
        videoPlayerView = (VideoPlayerView) findViewById(R.id.video_player_view);
        // Has to run after both findViewById calls, because the preview is given the ExoPlayer
        // returned by the main player view.
        previewCropPlayerView.setExoPlayer(videoPlayerView.getExoPlayer());
    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * 显示提示
     *
     * @param msg 需显示的提示内容
     */
    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * 显示错误
     *
     * @param msg 需显示的错误信息
     */
    @Override
    public void showError(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * The start is the preview's left progress and the length is right minus left; for example
     * left 1500 and right 4500 pass 1500 and 3000. No check that a video has arrived comes before
     * export.
     */
    public void submitCut() {
        ((CropContract.Presenter) presenter).export(videoPath, buildOutputPath(), duration, previewCropPlayerView.getLeftProgress(), previewCropPlayerView.getRightProgress() - previewCropPlayerView.getLeftProgress(), 1);
    }

    @NonNull
    private String buildOutputPath() {
        // The counter is bumped and saved on each call, so numbers are used up even when the
        // export fails. For example, base name "clip" with a stored count of 9 gives cutDir +
        // "clip10_cut.mp4".
        int badgeCount = Preferences.getInstance().getInt("cut_badge_count");
        badgeCount++;
        String outputName = FileUtils.getFileNameWithoutExtension(videoPath) + badgeCount;
        Preferences.getInstance().putInt("cut_badge_count", badgeCount);
        return AppPaths.cutDir + outputName.replaceAll(" ", "") + "_cut.mp4";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries a video in the launch intent's extras, so both players are loaded
        // with the new video.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handleIntent(data);
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
            // A missing extra gives 0, and the same value is later passed to export.
            duration = intent.getLongExtra("duration", 0);
            videoPlayerView.setVideo(videoPath, duration);
            previewCropPlayerView.setVideo(videoPath, duration);
        }
    }

    @Override
    public void save() {
        submitCut();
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

        // Both player views are released after the base class's onDestroy, the range preview last.
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }

        if (previewCropPlayerView != null) {
            previewCropPlayerView.release();
        }
    }
}
