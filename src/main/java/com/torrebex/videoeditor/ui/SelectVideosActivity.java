/*
 * Hosts VideoFragment so the user can pick a video. start takes a caller's request code and passes
 * no type, so videoType stays -1. startForType passes a type and always uses request code 0.
 * readArguments reads "type" with a default of -1, and createFragment hands it to VideoFragment.
 * Backing out reports RESULT_CANCELED.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Intent;

import com.torrebex.videoeditor.base.BaseAbstractFragmentActivity;
import com.torrebex.videoeditor.base.BaseFragment;

public class SelectVideosActivity extends BaseAbstractFragmentActivity {
    private int videoType = -1;

    public static void start(Activity fromActivity, int requestCode) {
        Intent intent = new Intent(fromActivity, SelectVideosActivity.class);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    public static void startForType(Activity fromActivity, int videoType) {
        Intent intent = new Intent(fromActivity, SelectVideosActivity.class);
        intent.putExtra("type", videoType);
        fromActivity.startActivityForResult(intent, 0);
    }

    @Override
    protected void readArguments(Intent arguments) {
        videoType = arguments.getIntExtra("type", -1);
    }

    @Override
    protected BaseFragment createFragment() {
        return VideoFragment.newInstance(videoType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
