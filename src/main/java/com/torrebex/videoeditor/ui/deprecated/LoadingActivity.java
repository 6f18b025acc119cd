/*
 * Startup screen that requests storage read and write permissions before anything else runs. On
 * grant it creates the app's working directories, copies bundled stickers once, restores badge
 * counts from file into preferences, and opens HomeActivity. On denial it opens this app's system
 * settings page instead. It finishes itself in both cases, so it stays only until the permission
 * result arrives.
 */
package com.torrebex.videoeditor.ui.deprecated;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

public class LoadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // RxPermissions.request emits a single Boolean that is true only if every requested
        // permission is granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    onPermissionResult(granted);
                });
    }

    /**
     * Declared to throw so it can be called from the RxJava consumer lambda, whose accept method
     * may throw. finish runs after either branch has started the next screen.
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

    /**
     * Counterpart to HomeActivity.onDestroy, which writes this file. When the file is absent, for
     * example on a first run, preferences are left as they are.
     */
    private void loadBadges() {
        if (FileUtils.exists(AppPaths.badgeCountFile)) {
            Badge.fromJson(FileUtils.readFile(new File(AppPaths.badgeCountFile))).updateJsonToSp();
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        // With the "package:" URI it opens this app's settings page so the user can grant storage
        // access.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri packageUri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(packageUri);
        startActivity(intent);
    }

    /**
     * The directories are created on every launch, and defaultStickersDir is created before the
     * sticker copy below writes into it.
     */
    private void copyAssets() {
        //拷贝文件，并初始化
        FileUtils.createDirectory(AppPaths.projectDir);
        FileUtils.createDirectory(AppPaths.pictureThumbDir);
        FileUtils.createDirectory(AppPaths.tempDir);
        FileUtils.createDirectory(AppPaths.cutDir);
        FileUtils.createDirectory(AppPaths.composeDir);
        FileUtils.createDirectory(AppPaths.mixingDir);
        FileUtils.createDirectory(AppPaths.pictureDir);
        FileUtils.createDirectory(AppPaths.cropDir);
        FileUtils.createDirectory(AppPaths.rotateDir);
        FileUtils.createDirectory(AppPaths.delogoDir);
        FileUtils.createDirectory(AppPaths.speedDir);
        FileUtils.createDirectory(AppPaths.gifDir);
        FileUtils.createDirectory(AppPaths.addSoundDir);
        FileUtils.createDirectory(AppPaths.stickerDir);
        FileUtils.createDirectory(AppPaths.recordDir);
        FileUtils.createDirectory(AppPaths.defaultStickersDir);

        // The flag defaults to true and is only set false after copyAssets returns, so a copy that
        // throws leaves it true and is tried again next start. Stickers deleted later are never
        // copied again.
        if (Preferences.getInstance().getBoolean("isFirstCopy", true)) {
            AssetUtils.copyAssets(this, "stick", AppPaths.defaultStickersDir);
            Preferences.getInstance().putBoolean("isFirstCopy", false);
        }
    }
}
