package com.torrebex.videoeditor.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the Umeng settings from the manifest's application meta-data: UMENG_APPKEY,
 * UMENG_CHANNEL and UMENG_MESSAGE_SECRET.
 */
public class UmengCreator {

    public static UmengTrack create(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return new UmengTrack(metaData.getString("UMENG_APPKEY"),
                    metaData.getString("UMENG_CHANNEL"),
                    metaData.getString("UMENG_MESSAGE_SECRET"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The values UMConfigure.init takes.
     */
    public static class UmengTrack {
        private final String appKey;
        private final String channel;
        private final String pushSecret;

        UmengTrack(String appKey, String channel, String pushSecret) {
            this.appKey = appKey;
            this.channel = channel;
            this.pushSecret = pushSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannel() {
            return channel;
        }

        public String getPushSecret() {
            return pushSecret;
        }
    }
}
