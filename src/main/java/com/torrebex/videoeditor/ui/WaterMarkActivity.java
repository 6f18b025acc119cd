/*
 * Lets the user place one picture, sticker or text overlay on a video preview, then exports the
 * video with that overlay through an OverlayPresenter. onVideoPreviewSize sizes the StickerView
 * once to the fitted, centered video area. Later, addWaterToVideo renders that view to a PNG
 * scaled back up to the video's own resolution and writes it to the temp directory. The export
 * call uses the resolution string, first set from the intent and then replaced by the player's
 * reported size, and the trim bounds from the crop preview. Picture and sticker picks return
 * through onActivityResult with request code 2, and each new overlay replaces the previous one.
 */
package com.torrebex.videoeditor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.ui.contract.OverlayContract;
import com.torrebex.videoeditor.ui.contract.OverlayPresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Logger;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.TextStickerDialog;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.widget.PreviewCropPlayerView;
import com.torrebex.videoeditor.widget.VideoPlayerView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class WaterMarkActivity extends BaseToolbarPresenterSaveActivity implements
        OverlayContract.View2, VideoPlayerView.OnVideoPreviewListener{
    private static final String TAG = "WaterMarkActivity";

    private VideoPlayerView videoPlayerView;
    private PreviewCropPlayerView previewCropPlayerView;
    private AppCompatTextView textView;
    private StickerView stickerView;
    private String videoPath;
    private String stickerPath;
    /**
     * Makes onVideoPreviewSize lay out the sticker view only on the first size report.
     */
    private boolean sizeInitialized = false;
    /**
     * Width and height with a non-digit separator between them. addWaterToVideo splits on any
     * non-digit, so "1920X1080" from onVideoPreviewSize parses the same way as an intent value
     * with another separator.
     */
    private String resolution;

    @Override
    protected Presenter createPresenter() {
        return createOverlayPresenter();
    }

    /**
     * Returns the presenter typed as OverlayContract.Presenter, which is the type addWaterToVideo
     * casts the base presenter field back to.
     */
    protected OverlayContract.Presenter createOverlayPresenter() {
        return new OverlayPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_water_mark;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because handleIntent calls setVideo on the player views that
        // initViews looks up.
        initViews();
        handleIntent(getIntent());
    }

    private void initViews() {
        videoPlayerView = (VideoPlayerView) findViewById(R.id.video_player_view);
        previewCropPlayerView = (PreviewCropPlayerView) findViewById(R.id.preview_crop_player_view);
        textView = (AppCompatTextView) findViewById(R.id.tv_text);
        stickerView = (StickerView) findViewById(R.id.sticker_view);

        videoPlayerView.setOnVideoPreviewListener(this);
        // The crop preview shares the main view's ExoPlayer, so both views reflect the same
        // playback.
        previewCropPlayerView.setExoPlayer(videoPlayerView.getExoPlayer());

        // position 0: left top
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.mipmap.ic_water_delete), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        // position 3: right bottom
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.mipmap.ic_water_rotate), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        findViewById(R.id.tv_picture).setOnClickListener(this::onPictureClick);
        findViewById(R.id.tv_sticker).setOnClickListener(this::onStickerClick);
        textView.setOnClickListener(this::onTextClick);
    }

    private void onPictureClick(View view){
        pickImage();
    }

    private void onStickerClick(View view){
        pickSticker();
    }

    private void onTextClick(View view){
        showTextInput();
    }

    /**
     * Duration defaults to 0 when the extra is absent. A null intent leaves videoPath and
     * resolution null.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
            resolution = intent.getStringExtra("resolution");
            long duration = intent.getLongExtra("duration", 0);
            videoPlayerView.setVideo(videoPath, duration);
            previewCropPlayerView.setVideo(videoPath, duration);
        }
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
    public void save() {
        addWaterToVideo();
    }

    private void pickImage() {
        // The second argument is false here and true in pickSticker. Both pickers use request code
        // 2, which onActivityResult turns into a DrawableSticker.
        SelectPicturesActivity.start(this, false, 2);
    }

    private void pickSticker() {
        SelectPicturesActivity.start(this, true, 2);
    }

    private void showTextInput() {
        TextStickerDialog dialog = new TextStickerDialog();
        dialog.setListener(this::addTextSticker);
        dialog.show(this, true);
    }

    /**
     * Clears the stored path and any existing sticker, so the text sticker replaces the current
     * overlay. resizeText fits the text before the sticker is added.
     */
    private void addTextSticker(String text, int color) {
        stickerPath = "";
        stickerView.removeAllStickers();
        TextSticker sticker = new TextSticker(this);
        sticker.setText(text);
        sticker.setTextColor(color);
        sticker.resizeText();

        stickerView.addSticker(sticker);
    }

    public void addWaterToVideo() {
        Log.d(TAG, "addWaterToVideo --> mVideoResolution = " + resolution);

        // The surface size is the on-screen video area, and the offsets center it inside the
        // player view. For example, a 1080x1920 player with a 1080x608 surface gives top =
        // (1920-608)/2 = 656 and left = 0.
        int childWidth = videoPlayerView.getPlayerView().getVideoSurfaceView().getWidth();
        int childHeight = videoPlayerView.getPlayerView().getVideoSurfaceView().getHeight();
        int top = (videoPlayerView.getPlayerView().getHeight() - childHeight) / 2;
        int left = (videoPlayerView.getPlayerView().getWidth() - childWidth) / 2;
        Log.d(TAG, "addWaterToVideo --> width " + childWidth + " height = " + childHeight + " " +
                "top = " + top + " left = " + left);

        // Splitting on non-digit characters turns "1920X1080" into vW = 1920 and vH = 1080.
        // parseInt throws if either part is not a number.
        String[] wh = resolution.split("\\D");
        int vW = Integer.parseInt(wh[0]);
        int vH = Integer.parseInt(wh[1]);
        Log.d(TAG, "addWaterToVideo --> width = " + childWidth + " height = " + childHeight);
        Log.d(TAG, "addWaterToVideo --> resolution vW = " + vW + " vH = " + vH);
        Logger.log("addWaterToVideo --> width = " + childWidth + " height = " + childHeight);

        // The fit scale is the smaller of the two ratios. For example, 1080/1920 = 0.5625 against
        // 608/1080 ≈ 0.563 picks 0.5625, the same value onVideoPreviewSize used to size the
        // sticker view.
        float sW = childWidth * 1.0f / vW;
        float sH = childHeight * 1.0f / vH;
        Log.d(TAG, "addWaterToVideo --> sW = " + sW + " sH = " + sH);
        Logger.log("delogoVideo --> sW = " + sW + " sH = " + sH);

        float videoScale = sW > sH ? sH : sW;
        Log.d(TAG, "addWaterToVideo --> videoScale = " + videoScale);
        Logger.log("addWaterToVideo --> videoScale = " + videoScale);

        float[] stickerPoints = stickerView.getStickerPoints(stickerView.getCurrentSticker());
        if (stickerView.getCurrentSticker() == null) {
            ToastUtils.showToast("贴纸异常，请删除之后重新添加");
            return;
        }

        // Eight floats hold the current sticker's four corners as x,y pairs. Any other length
        // shows an error toast and nothing is exported.
        if (stickerPoints.length == 8) {
            float relT = stickerPoints[1] - top;
            float relL = stickerPoints[0] - left;

            Log.d(TAG, "size = " + stickerPoints.length);
            Log.d(TAG, "addWaterToVideo --> waterWidth = " + vW + " waterHeight = " + vH
                    + " videoScale = " + videoScale);
            Log.d(TAG, "addWaterToVideo --> top = " + relT + " left = " + relL);

            // The PNG sits in tempDir, which onDestroy empties.
            stickerPath = AppPaths.tempDir + System.currentTimeMillis()
                    + ".png";
            // The whole sticker view is rendered, so the bitmap covers the displayed video area
            // with the sticker at its on-screen position.
            Bitmap bitmap = stickerView.createBitmap();

            // Scaling by 1/videoScale maps view pixels to video pixels. At 0.5625 a 1080x607
            // bitmap becomes about 1920x1079, close to the frame size, so the overlay can be
            // placed at 0:0.
            Matrix matrix = new Matrix();
            matrix.postScale(1/videoScale, 1/videoScale);

            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);

            // try-with-resources closes the stream. On an IOException the trace is printed, and
            // the export below still runs with stickerPath.
            try (FileOutputStream out = new FileOutputStream(stickerPath)) {
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmap.recycle();
                scaledBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "addWaterToVideo --> realT = " + 0 + " realL = " + 0);

            // A width above 10000 stops here with a toast, after the PNG has already been written.
            if (vW > 10000) {
                ToastUtils.showToast("贴纸异常，请删除之后重新添加");
                return;
            }
            // The size is passed as "W*H", for example "1920*1080", and the overlay is anchored at
            // the top-left corner.
            String size = "" + vW + "*" + vH;
            String position = "0:0";

            ((OverlayContract.Presenter) presenter).export(videoPath,
                    buildOutputPath(),
                    stickerPath, size,
                    position,
                    previewCropPlayerView.getLeftProgress() / 1000f,
                    previewCropPlayerView.getRightProgress() / 1000f,
                    1);
        } else {
            ToastUtils.showToast(getResources().getString(R.string.toast_water_error));
        }
    }

    /**
     * Increments a persisted counter so each export gets a distinct name. With a stored count of 4
     * and a base name of "my clip", the result is stickerDir + "myclip5_sticker.mp4". The counter
     * is saved before the export runs, so every call uses up a number.
     */
    @NonNull
    private String buildOutputPath() {
        int saveCount = Preferences.getInstance().getInt("sticker_badge_count") + 1;
        String fileName = FileUtils.getFileNameWithoutExtension(
                videoPath) + saveCount;
        Preferences.getInstance().putInt("sticker_badge_count", saveCount);
        return AppPaths.stickerDir + fileName.replaceAll(" ",
                "") + "_sticker.mp4";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 returns the picked file's path in the "videoPath" extra. Existing stickers are
        // removed and a DrawableSticker is loaded from that file.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    stickerView.removeAllStickers();
                    stickerPath = data.getStringExtra("videoPath");
                    DrawableSticker sticker = new DrawableSticker(Drawable.createFromPath(stickerPath));
                    stickerView.addSticker(sticker);
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    stickerPath = data.getStringExtra("videoPath");
                }
            }
        } else if (requestCode == 5){
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onVideoPreviewSize(int videoWidth, int videoHeight, int shownWidth, int shownHeight) {
        if (!sizeInitialized) {
            sizeInitialized = true;
            // Overwrites any resolution from the intent with the decoded size, in the form
            // addWaterToVideo parses.
            resolution = videoWidth + "X" + videoHeight;
            int childWidth = videoPlayerView.getPlayerView().getVideoSurfaceView().getWidth();
            int childHeight = videoPlayerView.getPlayerView().getVideoSurfaceView().getHeight();
            Log.d(TAG, "onVideoPreviewSize --> width = " + childWidth + " height = " + childHeight);
            Log.d(TAG, "onVideoPreviewSize --> resolution vW = " + videoWidth + " vH = " + videoHeight);
            Logger.log("onVideoPreviewSize --> width = " + childWidth + " height = " + childHeight);
            // This is the same smaller-ratio fit scale as in addWaterToVideo. Both places must
            // agree for the exported PNG to line up with the frame.
            float sW = childWidth * 1.0f / videoWidth;
            float sH = childHeight * 1.0f / videoHeight;
            Log.d(TAG, "onVideoPreviewSize --> sW = " + sW + " sH = " + sH);
            Logger.log("onVideoPreviewSize --> sW = " + sW + " sH = " + sH);
            float videoScale = sW > sH ? sH : sW;
            Log.d(TAG, "onVideoPreviewSize --> videoScale = " + videoScale);
            // Sizing the sticker view to the fitted video size and centering it makes its bounds
            // match the displayed frame, so sticker positions are relative to the video. For
            // example, 1920x1080 at 0.5625 gives 1080x607. New params are created only when the
            // view has none.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams((int) (videoWidth * videoScale), (int) (videoHeight * videoScale));
            } else {
                params.width = (int) (videoWidth * videoScale);
                params.height = (int) (videoHeight * videoScale);
            }

            params.gravity = Gravity.CENTER;

            stickerView.setLayoutParams(params);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses with the activity and resumes in onResume, so the preview only plays
        // while the screen is active.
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

        // Empties tempDir, which removes the PNG overlays that addWaterToVideo wrote, before both
        // player views are released.
        FileUtils.deleteChildren(new File(AppPaths.tempDir), false);
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }

        if (previewCropPlayerView != null) {
            previewCropPlayerView.release();
        }
    }

    /**
     * Progress ticks are ignored. Only the preview size callback is used from this listener.
     */
    @Override
    public void onVideoProgress(int playTime, int totalTime, int loadTime, int percent) {

    }
}
