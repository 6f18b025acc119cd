package com.torrebex.videoeditor.base;

import android.content.Context;

/**
 * Base of the app's activities: Umeng page tracking, and getContext for the view contracts.
 */
public class BaseActivity extends BaseUmengActivity {

    public Context getContext() {
        return this;
    }
}
