package com.torrebex.videoeditor.ui.deprecated;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.entity.Badge;
import com.torrebex.videoeditor.util.AssetUtils;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

/**
 * Startup screen: requests storage access, prepares directories and badges, then hands off to
 * HomeActivity.
 */
public class LoadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one Boolean, which is true only if both permissions are granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    onPermissionResult(granted);
                });
    }

    /**
     * Directories and badges are ready before HomeActivity starts. The activity finishes in both
     * branches, so it is not left on the back stack.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            copyAssets();
            loadBadges();
            HomeActivity.start(this);
        } else {
            openAppSettings();
        }
        finish();
    }

    private void loadBadges() {
        if (FileUtils.exists2(AppPaths.BADGE_COUNT_FILE)) {
            Badge.fromJson(FileUtils.readFile(new File(AppPaths.BADGE_COUNT_FILE))).updateJsonToSp();
        }
    }

    private void openAppSettings() {
        Intent localIntent = new Intent();
        // This equals Settings.ACTION_APPLICATION_DETAILS_SETTINGS. With the "package:" URI it
        // opens this app's settings page so the user can grant storage access.
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri localUri = Uri.fromParts("package", getPackageName(), null);
        localIntent.setData(localUri);
        startActivity(localIntent);
    }

    private void copyAssets() {
        //拷贝文件，并初始化
        FileUtils.createDirectory(AppPaths.PROJECT_DIR);
        FileUtils.createDirectory(AppPaths.PICTURE_THUMB_DIR);
        FileUtils.createDirectory(AppPaths.TEMP_DIR);
        FileUtils.createDirectory(AppPaths.CUT_DIR);
        FileUtils.createDirectory(AppPaths.COMPOSE_DIR);
        FileUtils.createDirectory(AppPaths.MIXING_DIR);
        FileUtils.createDirectory(AppPaths.PICTURE_DIR);
        FileUtils.createDirectory(AppPaths.CROP_DIR);
        FileUtils.createDirectory(AppPaths.ROTATE_DIR);
        FileUtils.createDirectory(AppPaths.DELOGO_DIR);
        FileUtils.createDirectory(AppPaths.SPEED_DIR);
        FileUtils.createDirectory(AppPaths.GIF_DIR);
        FileUtils.createDirectory(AppPaths.ADD_SOUND_DIR);
        FileUtils.createDirectory(AppPaths.STICKER_DIR);
        FileUtils.createDirectory(AppPaths.RECORD_DIR);
        FileUtils.createDirectory(AppPaths.DEFAULT_STICKERS_DIR);

        // Stickers are copied only while "isFirstCopy" is unset or true. The flag is cleared only
        // after copyAssets returns.
        if (Preferences.getInstance().getBoolean("isFirstCopy", true)) {
            AssetUtils.copyAssets(this, "stick", AppPaths.DEFAULT_STICKERS_DIR);
            Preferences.getInstance().putBoolean("isFirstCopy", false);
        }
    }
}
