/*
 * Sets up the app when its process starts. It installs a crash handler and stores the application
 * context in a static field that getAppContext returns. It then empties the temp and thumbnail
 * folders and creates every working folder listed in AppPaths. After that it initializes
 * preferences, the video processor and the MediaRepository singleton, loads the privacy and
 * user-agreement links from a bundled JSON asset into AppStrings, and starts analytics and the ad
 * SDK.
 */
package com.torrebex.videoeditor.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.torrebex.videoeditor.AppStrings;
import com.torrebex.videoeditor.extension.AssetReader;
import com.torrebex.videoeditor.ffmpeg.MediaRepository;
import com.torrebex.videoeditor.ffmpeg.VideoProcessor;
import com.torrebex.videoeditor.util.CrashHandler;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.entity.UmengCreator;
import com.qq.e.comm.managers.GDTADManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApplication extends MultiDexApplication {
    /**
     * Null until onCreate assigns it, so getAppContext returns null if called before the
     * application is created.
     */
    public static Context appContext;
    /**
     * Stays empty until initAnalytics replaces it with the channel from the tracking config.
     */
    public static String channel = "";

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other step, so uncaught exceptions from the later setup steps are handed
        // to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        appContext = getApplicationContext();

        // Leftover files from an earlier run are removed here, before createWorkDirs runs.
        FileUtils.deleteChildren(new File(AppPaths.tempDir), false);
        FileUtils.deleteChildren(new File(AppPaths.pictureThumbDir), false);

        createWorkDirs();

        Preferences.init(getApplicationContext());
        VideoProcessor.create(getApplicationContext());

        // MediaRepository.getInstance throws until this call has run.
        MediaRepository.init(getApplicationContext());

        loadUrlConfigs();
        initAnalytics();

        //初始化广点通广告
        GDTADManager.getInstance().initWith(this.getApplicationContext(), "YOUR_GDT_APP_ID");
    }

    private void initAnalytics() {
        UmengCreator.UmengTrack umengTrack = UmengCreator.create(getApplicationContext());
        // The same track object supplies the key, channel and secret, so the static channel
        // matches what analytics is started with.
        channel = umengTrack.getChannel();
        com.umeng.commonsdk.UMConfigure.init(this,
                umengTrack.getAppKey(),
                umengTrack.getChannel(),
                com.umeng.commonsdk.UMConfigure.DEVICE_TYPE_PHONE,
                umengTrack.getPushSecret());

        com.umeng.commonsdk.UMConfigure.setLogEnabled(false);
    }

    private void loadUrlConfigs() {
        String urlDesText = AssetReader.readAsset(this, "url_configs.json");
        try {
            // optString returns an empty string for a missing key; malformed JSON is only printed,
            // and AppStrings keeps its previous values.
            JSONObject urlDesObj = new JSONObject(urlDesText);
            String privacyUrl = urlDesObj.optString("privacy_url");
            String userAgreementUrl = urlDesObj.optString("user_agreement_url");
            AppStrings.INSTANCE.setPrivacyUrl(privacyUrl);
            AppStrings.INSTANCE.setUserAgreementUrl(userAgreementUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only creates folders; nothing is deleted here. An existing folder is left as it is.
     */
    public void createWorkDirs() {
        // projectDir is created first because every other folder here is a path nested inside it.
        FileUtils.createDirectory(AppPaths.projectDir);
        FileUtils.createDirectory(AppPaths.pictureThumbDir);

        FileUtils.createDirectory(AppPaths.tempDir);

        //创建处理后文件需要用到的文件夹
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
    }


}
