/*
 * Lets the user pick a song and a range of the incoming video, then exports the video with that
 * song through a ClipPresenter. The video path and duration come from the launching intent and are
 * loaded into both the main player and the range-picking preview. onCreate gives the preview the
 * main player's ExoPlayer. Tapping the add button or the song label opens the song picker with
 * request code 1; its result stores the song path and changes which controls are shown. save()
 * forwards to submitAddSound, and an OK result for request code 5 closes the screen.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.ui.contract.ClipContract;
import com.torrebex.videoeditor.ui.contract.ClipPresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.util.ViewUtils;
import com.torrebex.videoeditor.widget.PreviewCropPlayerView;
import com.torrebex.videoeditor.widget.VideoPlayerView;

public class AddSoundActivity extends BaseToolbarPresenterSaveActivity implements ClipContract.View2 {
    /**
     * Set only from the song picker's result; until then it is null and submitAddSound refuses to
     * export.
     */
    private String soundPath;
    private String videoPath;

    /**
     * createPresenter delegates here, so a subclass can supply another ClipContract.Presenter by
     * overriding only this method.
     */
    protected ClipContract.Presenter newPresenter() {
        return new ClipPresenter(this);
    }

    private VideoPlayerView videoPlayerView;

    private PreviewCropPlayerView cropPlayerView;

    private View spaceView;

    private CheckBox fadeCheckBox;

    private CheckBox muteCheckBox;

    private AppCompatImageButton addButton;

    private TextView songTextView;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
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

    //--------------------------------生命周期-----------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Has to run after initViews, when both views exist, so the crop preview works from the
        // ExoPlayer that the main player view returns.
        cropPlayerView.setExoPlayer(videoPlayerView.getExoPlayer());

        handleIntent(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_sound;
    }

    private void initViews() {
        videoPlayerView = (VideoPlayerView) findViewById(R.id.video_player_view);
        cropPlayerView = (PreviewCropPlayerView) findViewById(R.id.preview_crop_player_view);
        spaceView = findViewById(R.id.v_space);
        fadeCheckBox = (CheckBox) findViewById(R.id.cb_fade);
        muteCheckBox = (CheckBox) findViewById(R.id.cb_mute);
        addButton = (AppCompatImageButton) findViewById(R.id.btn_add);
        songTextView = (TextView) findViewById(R.id.tv_song);

        // One listener serves both views, so tapping the song label after a song is chosen opens
        // the picker again to replace it.
        android.view.View.OnClickListener onClickListener = (v) -> onSongClick(v);
        addButton.setOnClickListener(onClickListener);
        songTextView.setOnClickListener(onClickListener);
    }


    private void onSongClick(View v) {
        // Request code 1 is the value onActivityResult checks before it reads the chosen song.
        SelectSongsActivity.start(this, 1);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
             // A missing extra gives 0; both views receive the same path and duration.
             long duration = intent.getLongExtra("duration", 0);

            videoPlayerView.setVideo(videoPath, duration);
            cropPlayerView.setVideo(videoPath, duration);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {  // 选择音乐
            if (data != null) {
                // The picker returns the song's file under the same "videoPath" key that a video
                // uses, and its display name under "name".
                soundPath = data.getStringExtra("videoPath");
                String name = data.getStringExtra("name");
                songTextView.setText(name);
                // The add button gets true while the song label, spacer and mute box get false, so
                // the picked song replaces the add button in the layout.
                ViewUtils.setGone(addButton, true);
                ViewUtils.setGone(songTextView, false);
                ViewUtils.setGone(spaceView, false);
                ViewUtils.setGone(muteCheckBox, false);
            }
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * The range start is the preview's left progress and the length is right minus left; for
     * example left 2000 and right 7000 pass 2000 and 5000, along with the fade and mute check
     * states.
     */
    public void submitAddSound() {
        // A toast replaces the export when no song has been chosen, so no output number is used
        // up.
        if (TextUtils.isEmpty(soundPath)) {
            ToastUtils.showToast("请先选择音乐文件");
            return;
        }
        ((ClipContract.Presenter) presenter).export(videoPath, buildOutputPath(), soundPath, cropPlayerView.getLeftProgress(),
                cropPlayerView.getRightProgress() - cropPlayerView.getLeftProgress(),
                fadeCheckBox.isChecked(), muteCheckBox.isChecked(), 1);
    }

    @NonNull
    private String buildOutputPath() {
        // The counter is bumped and saved before the path is returned, so every call uses up a
        // number even if the export later fails. For example, base name "My Clip" with a stored
        // count of 3 yields addSoundDir + "MyClip4_sound.mp4".
        int badgeCount = Preferences.getInstance().getInt("add_sound_badge_count");
        badgeCount++;
        String outputName = FileUtils.getFileNameWithoutExtension(videoPath) + badgeCount;
        Preferences.getInstance().putInt("add_sound_badge_count", badgeCount);
        return AppPaths.addSoundDir + outputName.replaceAll(" ", "") + "_sound.mp4";
    }

    @Override
    public void save() {
        submitAddSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the screen is in the background, and onResume starts it again.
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
        // Both player views are released, the crop preview after the main player view.
        super.onDestroy();
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
        if (cropPlayerView != null) {
            cropPlayerView.release();
        }
    }
}
