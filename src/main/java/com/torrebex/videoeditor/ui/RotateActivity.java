/*
 * Previews a video and exports a copy rotated by a chosen quarter turn. onCreate sets up the
 * views, then loads the path and duration from the launching intent. Each radio change turns only
 * the preview surface. save reads the checked button again, maps it to a code from 0 to 3, and
 * passes the source path, a newly numbered output path and that code to the trim presenter. The
 * player is paused, resumed and released in step with the activity lifecycle.
 */
package com.torrebex.videoeditor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RadioGroup;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.ui.contract.TrimContract;
import com.torrebex.videoeditor.ui.contract.TrimPresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.widget.VideoPlayerView;

public class RotateActivity extends BaseToolbarPresenterSaveActivity
        implements TrimContract.View2 {
    private VideoPlayerView videoPlayer;

    private RadioGroup rotateGroup;
    private String videoPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rotate;
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Returns the contract type; the base class keeps it as a plain Presenter, so submitRotation
     * casts the stored field back to TrimContract.Presenter before exporting.
     */
    protected TrimContract.Presenter newPresenter() {
        return new TrimPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews has to run before loadVideo, because loadVideo calls setVideo on the player
        // view found there.
        initViews();
        loadVideo(getIntent());
    }

    private void initViews() {
        videoPlayer = findViewById(R.id.video_player_view);
        rotateGroup = findViewById(R.id.rg_rotate);
        videoPlayer.getPlayerView().setControllerHideOnTouch(true);

        rotateGroup.setOnCheckedChangeListener(this::onRotationChecked);
    }

    /**
     * This handler turns only the preview surface, in degrees; the export uses getRotationType,
     * which reads the same group again when saving. An unrecognised id leaves the preview as it
     * was.
     */
    private void onRotationChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_rotate_0:
                videoPlayer.getPlayerView().getVideoSurfaceView().setRotation(0);
                break;
            case R.id.rb_rotate_90:
                videoPlayer.getPlayerView().getVideoSurfaceView().setRotation(90);
                break;
            case R.id.rb_rotate_180:
                videoPlayer.getPlayerView().getVideoSurfaceView().setRotation(180);
                break;
            case R.id.rb_rotate_270:
                videoPlayer.getPlayerView().getVideoSurfaceView().setRotation(270);
                break;
        }
    }


    @Override
    public void showError(String error) {
        ToastUtils.showToast(error);
    }

    @Override
    public void showToast(String message) {

    }

    public void submitRotation() {
        // buildOutputPath runs on every save, so each export advances the stored counter and gets
        // a new file name.
        int rotation = getRotationType();
        ((TrimContract.Presenter) presenter).export(videoPath, buildOutputPath(), rotation, 1);
    }

    /**
     * Maps the checked button to quarter-turn codes: 0° gives 0, 90° gives 1, 180° gives 2 and
     * 270° gives 3. With nothing checked, getCheckedRadioButtonId returns -1, which falls to
     * default and gives 0.
     */
    private int getRotationType() {
        int checkedId = rotateGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.rb_rotate_0:
                return 0;
            case R.id.rb_rotate_90:
                return 1;
            case R.id.rb_rotate_180:
                return 2;
            case R.id.rb_rotate_270:
                return 3;
            default:
                return 0;
        }
    }

    @NonNull
    private String buildOutputPath() {
        // The counter is read, incremented and written back before the path is returned, so names
        // keep growing across saves and restarts. For example, if FileUtils returns "My Clip" and
        // the stored count is 4, the result is rotateDir + "MyClip5_rotate.mp4"; spaces are
        // stripped only from the name part.
        int badgeCount = Preferences.getInstance().getInt("rotate_badge_count");
        badgeCount++;
        String outputName = FileUtils.getFileNameWithoutExtension(videoPath) + badgeCount;
        Preferences.getInstance().putInt("rotate_badge_count", badgeCount);
        return AppPaths.rotateDir + outputName.replaceAll(" ", "") + "_rotate.mp4";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 carries a newly picked video in the same extras as the launch intent and
        // replaces the current one; request 5 returning OK closes this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadVideo(data);
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Null data is ignored and the previous path is kept; a missing duration extra becomes 0.
     */
    private void loadVideo(@Nullable Intent data) {
        if (data != null) {
            videoPath = data.getStringExtra("videoPath");
            long videoDuration = data.getLongExtra("duration", 0L);
            videoPlayer.setVideo(videoPath, videoDuration);
        }
    }

    @Override
    public void showInfo(String info) {
        ToastUtils.showToast(info);
    }

    @Override
    public void save() {
        submitRotation();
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
}
