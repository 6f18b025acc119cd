/*
 * Lets the user mark a rectangle over a looping video and exports a copy with that area removed.
 * onCreate reads the path, resolution and duration from the intent and starts playback. The
 * player's onCropChanged callback shows the CropView and limits it to the rows the video occupies.
 * save converts the frame from view pixels to video pixels and passes "x:y:w:h" with a fresh
 * output path to the RotatePresenter's export, whose results come back through showError and
 * showInfo. Playback follows the activity's pause and resume and is released on destroy.
 */
package com.torrebex.videoeditor.ui;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.ui.contract.RotateContract;
import com.torrebex.videoeditor.ui.contract.RotatePresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.util.ViewUtils;
import com.torrebex.videoeditor.widget.CropView;
import com.torrebex.videoeditor.widget.VideoPlayerView;

/**
 * Blurs away (FFmpeg delogo) the region drawn on CropView over the playing video.
 */
public class RemoveLogoActivity extends BaseToolbarPresenterSaveActivity
        implements RotateContract.View2, VideoPlayerView.OnVideoPreviewListener {
    private VideoPlayerView videoPlayerView;
    private CropView cropView;
    private String videoPath;
    /**
     * Text such as "1920X1080" from the intent; it may be absent, and save then returns without
     * exporting.
     */
    private String resolution;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remove_logo;
    }

    @Override
    protected Presenter createPresenter() {
        return new RotatePresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPlayerView = findViewById(R.id.video_player_view);
        cropView = findViewById(R.id.clip_view);
        videoPlayerView.setOnVideoPreviewListener(this);
        videoPlayerView.setLoop(true);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        resolution = intent.getStringExtra("resolution");
        videoPlayerView.setVideo(videoPath, intent.getLongExtra("duration", 0));
    }

    @Override
    public void onCropChanged(int top, int bottom, int left, int right) {
        // Only top and bottom are passed on, because CropView already keeps the frame within its
        // own width; setting the bounds also resets the frame to the largest one that fits.
        ViewUtils.setGone(cropView, false);
        cropView.setCropBounds(top, bottom);
    }

    /**
     * Maps the region to video pixels as CropActivity does and exports "x:y:w:h". Does nothing
     * without a "WIDTHXHEIGHT" resolution.
     */
    @Override
    public void save() {
        if (TextUtils.isEmpty(resolution)) {
            return;
        }
        // The surface's size is the size of the picture as it is shown, in view pixels.
        int width = videoPlayerView.getPlayerView().getVideoSurfaceView().getWidth();
        int height = videoPlayerView.getPlayerView().getVideoSurfaceView().getHeight();
        // Margins of the centred surface inside the PlayerView.
        int top = (videoPlayerView.getPlayerView().getHeight() - height) / 2;
        int left = (videoPlayerView.getPlayerView().getWidth() - width) / 2;

        // Splitting on any non-digit turns "1920X1080" into ["1920", "1080"].
        String[] sizes = resolution.split("\\D");
        int vW = Integer.parseInt(sizes[0]);
        int vH = Integer.parseInt(sizes[1]);
        // A portrait video reported as landscape: swap, as CropActivity does.
        if ((vW * 1.0f / width) - (vH * 1.0f / height) > 0.1) {
            vW = Integer.parseInt(sizes[1]);
            vH = Integer.parseInt(sizes[0]);
        }
        // The larger factor is used so that the mapped region covers the whole picture; in the
        // example above the scale is 2.
        float scale = Math.max(vW * 1.0f / width, vH * 1.0f / height);

        // delogo rejects a region touching the frame edge ("Logo area is outside of the frame"),
        // so it is kept one pixel inside. For example 1920X1080 and a full-frame region give
        // "1:1:1918:1078".
        RectF rect = cropView.getCroppedRect();
        // Subtracting the margins turns view coordinates into surface coordinates before scaling;
        // a frame at the surface's left edge maps to 0 and is raised to 1.
        int x = Math.max(1, (int) ((rect.left - left) * scale));
        int y = Math.max(1, (int) ((rect.top - top) * scale));
        // The width is capped at vW - 1 - x so that x + w stays at least one pixel short of the
        // right edge; the same applies to h against vH.
        int w = Math.min((int) (rect.width() * scale), vW - 1 - x);
        int h = Math.min((int) (rect.height() * scale), vH - 1 - y);

        ((RotateContract.Presenter) presenter).export(videoPath, buildOutputPath(), x + ":" + y + ":" + w + ":" + h, 1);
    }

    private String buildOutputPath() {
        // The counter is stored before it is used, so every save gets a new name even if the
        // export fails; "my clip.mp4" with a stored 2 gives delogoDir + "myclip3_delogo.mp4".
        int badgeCount = Preferences.getInstance().getInt("delogo_badge_count") + 1;
        Preferences.getInstance().putInt("delogo_badge_count", badgeCount);
        String outputName = FileUtils.getFileNameWithoutExtension(videoPath) + badgeCount;
        return AppPaths.delogoDir + outputName.replaceAll(" ", "") + "_delogo.mp4";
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
    public void showToast(String message) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing with the activity stops the looping playback while it is not visible; onResume
        // restarts it.
        videoPlayerView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayerView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlayerView.release();
    }
}
