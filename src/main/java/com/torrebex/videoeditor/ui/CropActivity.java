/*
 * Lets the user draw a crop box over the looping video, either freely or locked to an aspect
 * ratio, and exports the cropped video through a FilterPresenter. The launch intent supplies the
 * path, a resolution string and the duration. The player reports the bounds of the shown video
 * through onCropChanged, which shows the crop view and sets its vertical limits. Six ratio buttons
 * share onClick, and selectRatioButton keeps one of them highlighted. On save, submitCrop converts
 * the box from screen pixels to video pixels and passes export a width:height:left:top string.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.ui.contract.FilterContract;
import com.torrebex.videoeditor.ui.contract.FilterPresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Logger;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.util.ViewUtils;
import com.torrebex.videoeditor.widget.CropView;
import com.torrebex.videoeditor.widget.VideoPlayerView;

public class CropActivity extends BaseToolbarPresenterSaveActivity implements View.OnClickListener, FilterContract.View2, VideoPlayerView.OnVideoPreviewListener{
    private final String TAG = CropActivity.class.getSimpleName();

    private String videoPath;
    /**
     * Width and height text of the source video, from the launch intent; submitCrop does nothing
     * while it is null or empty.
     */
    private String resolution;

    private VideoPlayerView videoPlayerView;

    private CropView cropView;

    /**
     * The one highlighted ratio button; it is null only until adjustLayout selects the custom
     * button.
     */
    private TextView selectedRatioButton;

    private TextView ratio169Button;

    private TextView ratio916Button;

    private TextView ratio43Button;

    private TextView ratio34Button;

    private TextView ratio11Button;

    private TextView customButton;

    private RelativeLayout bottomLayout;

    /**
     * White text for the selected ratio button and dark grey for the others, resolved once in
     * initViews.
     */
    private int selectedColor;

    private int unselectedColor;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    protected FilterContract.Presenter newPresenter() {
        return new FilterPresenter(this);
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    private void initViews() {
        videoPlayerView = (VideoPlayerView) findViewById(R.id.video_player_view);
        cropView = (CropView) findViewById(R.id.clip_view);
        customButton = (TextView) findViewById(R.id.tv_custom);
        ratio11Button = (TextView) findViewById(R.id.tv_1_1);
        ratio34Button = (TextView) findViewById(R.id.tv_3_4);
        ratio43Button = (TextView) findViewById(R.id.tv_4_3);
        ratio169Button = (TextView) findViewById(R.id.tv_16_9);
        ratio916Button = (TextView) findViewById(R.id.tv_9_16);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);

        // 设置颜色
        selectedColor = ContextCompat.getColor(this, R.color.md_white_1000);
        unselectedColor = ContextCompat.getColor(this, R.color.md_grey_900);
        videoPlayerView.setOnVideoPreviewListener(this);
        // Looping keeps the video playing while the user adjusts the box.
        videoPlayerView.setLoop(true);

        // Has to run after all the views are found, because it resizes them and highlights the
        // custom button.
        adjustLayout();

        customButton.setOnClickListener(this);
        ratio11Button.setOnClickListener(this);
        ratio34Button.setOnClickListener(this);
        ratio43Button.setOnClickListener(this);
        ratio169Button.setOnClickListener(this);
        ratio916Button.setOnClickListener(this);
    }

    private void adjustLayout() {
        int width = ViewUtils.getScreenWidth(this);
        // Integer arithmetic; for example a 1080 px wide screen at 3 px per dp gives (1080 - 48 -
        // 240) * 16 / 85 = 149, so the square button is 149x149, the 3:4 button is 111 wide, and
        // the 16:9 button is 83 high.
        int unitLength = (width - ViewUtils.dp2px(this, 16.0F) - ViewUtils.dp2px(this, 80.0F)) * 16 / 85;

        RelativeLayout.LayoutParams customButtonLayoutParams = (RelativeLayout.LayoutParams) customButton.getLayoutParams();
        customButtonLayoutParams.width = unitLength;
        customButtonLayoutParams.height = unitLength;
        customButton.setLayoutParams(customButtonLayoutParams);

        RelativeLayout.LayoutParams ratio11ButtonLayoutParams = (RelativeLayout.LayoutParams) ratio11Button.getLayoutParams();
        ratio11ButtonLayoutParams.width = unitLength;
        ratio11ButtonLayoutParams.height = unitLength;
        ratio11Button.setLayoutParams(ratio11ButtonLayoutParams);

        RelativeLayout.LayoutParams ratio34ButtonLayoutParams = (RelativeLayout.LayoutParams) ratio34Button.getLayoutParams();
        ratio34ButtonLayoutParams.width = unitLength * 3 / 4;
        ratio34ButtonLayoutParams.height = unitLength;
        ratio34Button.setLayoutParams(ratio34ButtonLayoutParams);

        RelativeLayout.LayoutParams ratio43ButtonLayoutParams = (RelativeLayout.LayoutParams) ratio43Button.getLayoutParams();
        ratio43ButtonLayoutParams.width = unitLength;
        ratio43ButtonLayoutParams.height = unitLength * 3 / 4;
        ratio43Button.setLayoutParams(ratio43ButtonLayoutParams);

        RelativeLayout.LayoutParams ratio169ButtonLayoutParams = (RelativeLayout.LayoutParams) ratio169Button.getLayoutParams();
        ratio169ButtonLayoutParams.width = unitLength;
        ratio169ButtonLayoutParams.height = unitLength * 9 / 16;
        ratio169Button.setLayoutParams(ratio169ButtonLayoutParams);

        RelativeLayout.LayoutParams ratio916ButtonLayoutParams = (RelativeLayout.LayoutParams) ratio916Button.getLayoutParams();
        ratio916ButtonLayoutParams.width = unitLength * 9 / 16;
        ratio916ButtonLayoutParams.height = unitLength;
        ratio916Button.setLayoutParams(ratio916ButtonLayoutParams);

        LinearLayout.LayoutParams bottomLayoutLayoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom bar is one unit high plus 16dp, enough for the tallest button.
        bottomLayoutLayoutParams.height = unitLength + ViewUtils.dp2px(this, 16.0F);
        bottomLayout.setLayoutParams(bottomLayoutLayoutParams);

        // Only the highlight is set, not a crop mode, so tapping the custom button afterwards does
        // nothing until another ratio has been picked.
        selectRatioButton(customButton);
    }

    /**
     * The result is a "w:h:x:y" string in video pixels for export; for example an on-screen box
     * 540x300 at top 500 and left 0, over a 1920x1080 video shown at 1080x608 in a 1080x1500
     * player, gives roughly "960:532:0:96".
     */
    public void submitCrop() {
        if (!TextUtils.isEmpty(resolution)) {
            Log.d(TAG, "cropVideo --> mVideoResolution = " + resolution);
            Logger.log("cropVideo --> mVideoResolution = " + resolution);

            // PlayerView 的宽和高
            int width = videoPlayerView.getPlayerView().getVideoSurfaceView().getWidth();
            int height = videoPlayerView.getPlayerView().getVideoSurfaceView().getHeight();
            // The video surface sits centred in the player view, so these are its margins; a 608
            // px surface in a 1500 px player gives top (1500 - 608) / 2 = 446.
            int top = (videoPlayerView.getPlayerView().getHeight() - height) / 2;
            int left = (videoPlayerView.getPlayerView().getWidth() - width) / 2;

            Log.d(TAG, "cropVideo --> width " + width + " height = " + height +
                    " top = " + top + " left = " + left);

            // resolution is width and height joined by one non-digit: "1920X1080" from the file's
            // metadata, "1920x1080" from MediaStore (.3gp files and the fallback).
            String[] sizes = resolution.split("\\D");
            int vW = Integer.parseInt(sizes[0]);
            int vH = Integer.parseInt(sizes[1]);

            // When the width from the string fits the surface much worse than the height, the two
            // are swapped; "1920x1080" on a 338x600 surface gives 5.68 - 1.80 > 0.1, so vW becomes
            // 1080 and vH 1920. Only this direction of mismatch is checked.
            if ((vW*1.0f /width) - (vH*1.0f/height) > 0.1) {
                vW = Integer.parseInt(sizes[1]);
                vH = Integer.parseInt(sizes[0]);
            }

            Log.d(TAG, "cropVideo --> width = " + width + " height = " + height);
            Log.d(TAG, "cropVideo --> resolution vW = " + vW + " vH = " + vH);
            Logger.log("cropVideo --> width = " + width + " height = " + height);

            // scaleX, scaleY
            float sW = vW * 1.0f / width;
            float sH = vH * 1.0f / height;

            Log.d(TAG, "cropVideo --> sW = " + sW + " sH = " + sH);
            Logger.log("cropVideo --> sW = " + sW + " sH = " + sH);

            // The larger ratio is taken as the number of video pixels per screen pixel for both
            // axes; 1920/1080 = 1.778 beats 1080/608 = 1.776.
            float videoScale = Math.max(sW, sH);

            Log.d(TAG, "cropVideo --> videoScale = " + videoScale);
            Logger.log("cropVideo --> videoScale = " + videoScale);

            // 裁剪后宽高
            RectF cropRectF = cropView.getCroppedRect();
            int cropWidth = (int) (cropRectF.width() * videoScale);
            int cropHeight = (int) (cropRectF.height() * videoScale);

            // The scaled size is capped at the frame size, so a box that covers the whole surface
            // cannot go past the video's dimensions.
            cropWidth = Math.min(cropWidth, vW);
            cropHeight = Math.min(cropHeight, vH);

            Log.d(TAG, "cropVideo --> cropWidth = " + cropWidth +  " cropHeight = " + cropHeight +
                    " videoScale = " + videoScale);

            Log.d(TAG, "cropVideo --> top = " + cropRectF.top + " left = " + cropRectF.left);

            Logger.log("cropVideo --> cropWidth = " + cropWidth +  " cropHeight = " + cropHeight +
                    " videoScale = " + videoScale);

            Logger.log("cropVideo --> top = " + cropRectF.top + " left = " + cropRectF.left);

            // Removing the surface margin before scaling moves the box's origin from the player
            // view to the video frame; for example (500 - 446) * 1.778 gives 96.
            top = (int) ((cropRectF.top - top) * videoScale);
            left = (int) ((cropRectF.left - left) * videoScale);

            // 把裁剪宽高设置为偶数
            if (cropWidth % 2 != 0) {
                cropWidth = cropWidth - 1;
            }

            if (cropHeight % 2 != 0) {
                cropHeight = cropHeight - 1;
            }

            ((FilterContract.Presenter) presenter).export(videoPath, buildOutputPath(), cropWidth + ":" + cropHeight + ":" + left + ":" + top, 1);
        }
    }

    @NonNull
    private String buildOutputPath() {
        // Own counter key, bumped and saved on every call; for example base name "my video" with a
        // stored count of 2 gives cropDir + "myvideo3_crop.mp4".
        int badgeCount = Preferences.getInstance().getInt("crop_badge_count");
        badgeCount++;
        String outputName = FileUtils.getFileNameWithoutExtension(videoPath) + badgeCount;
        Preferences.getInstance().putInt("crop_badge_count", badgeCount);
        return AppPaths.cropDir + outputName.replaceAll(" ", "") + "_crop.mp4";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries a video in the launch intent's extras, so path, resolution and player
        // contents are all replaced.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handleIntent(data);
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * A missing resolution extra leaves the field null, and submitCrop then does nothing.
     */
    private void handleIntent(@Nullable Intent intent) {
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
            resolution = intent.getStringExtra("resolution");
            long duration = intent.getLongExtra("duration", 0);
            videoPlayerView.setVideo(videoPath, duration);
        }
    }


    /**
     * Returns true only when the selection changed, after turning the previous button back to
     * grey; onClick uses this so that tapping the already-selected ratio does not reset the crop
     * mode.
     */
    public boolean selectRatioButton(TextView textView) {
        if(selectedRatioButton != textView){
            if(selectedRatioButton != null){
                selectedRatioButton.setTextColor(unselectedColor);
                selectedRatioButton.setBackgroundResource(R.drawable.bg_gray);
            }
            selectedRatioButton = textView;
            //已选择，更换颜色
            selectedRatioButton.setTextColor(selectedColor);
            selectedRatioButton.setBackgroundResource(R.drawable.bg_red);

            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each ratio id maps to one CropView mode, with the custom button giving FREE.
        switch (v.getId()){
            case R.id.tv_1_1:
                if(selectRatioButton(ratio11Button)){
                    cropView.setCropMode(CropView.CropMode.SQUARE);
                }
                break;
            case R.id.tv_3_4:
                if(selectRatioButton(ratio34Button)){
                    cropView.setCropMode(CropView.CropMode.RATIO_3_4);
                }
                break;
            case R.id.tv_4_3:
                if(selectRatioButton(ratio43Button)){
                    cropView.setCropMode(CropView.CropMode.RATIO_4_3);
                }
                break;
            case R.id.tv_16_9:
                if(selectRatioButton(ratio169Button)){
                    cropView.setCropMode(CropView.CropMode.RATIO_16_9);
                }
                break;
            case R.id.tv_9_16:
                if(selectRatioButton(ratio916Button)){
                    cropView.setCropMode(CropView.CropMode.RATIO_9_16);
                }
                break;
            case R.id.tv_custom:
                if(selectRatioButton(customButton)){
                    cropView.setCropMode(CropView.CropMode.FREE);
                }
                break;
        }
    }

    @Override
    public void save() {
        // 提交裁剪
        submitCrop();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // The player is released before the base class's onDestroy, not after it.
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCropChanged(int top, int bottom, int left, int right) {
         // Each report shows the crop view and passes it only the top and bottom bounds; left and
         // right are not used.
         ViewUtils.setGone(cropView, false);
         cropView.setCropBounds(top, bottom);
    }

    @Override
    public void onCropDone(int top, int bottom, int left, int right) {

    }
}
