/*
 * Stand-in for com.qq.e.comm.managers.GDTADManager (Tencent GDT ads SDK, not served): keeps the app id;
 * the stand-in ads give no fill until it is set.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false and stays uninitialised when the app id is empty.
     */
    public synchronized boolean initWith(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    public synchronized boolean isInitialized() {
        return appId != null;
    }
}
