/*
 * Hosts the picture-picking fragment. start launches this activity for a result and passes an
 * isStick flag. readArguments stores the flag, and createFragment passes it to PicturesFragment
 * with a fixed true as the first argument. Backing out reports RESULT_CANCELED.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Intent;

import com.torrebex.videoeditor.base.BaseAbstractFragmentActivity;
import com.torrebex.videoeditor.base.BaseFragment;

public class SelectPicturesActivity extends BaseAbstractFragmentActivity {
    private boolean isStick;

    public static void start(Activity from, boolean isStick, int requestCode) {
        Intent intent = new Intent(from, SelectPicturesActivity.class);
        intent.putExtra("isStick", isStick);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void readArguments(Intent arguments) {
        isStick = arguments.getBooleanExtra("isStick", false);
    }

    @Override
    protected BaseFragment createFragment() {
        return PicturesFragment.newInstance(true, isStick);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
