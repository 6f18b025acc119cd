package com.torrebex.videoeditor.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

/**
 * Sets getLayoutId as the content view and shows an up arrow in the theme's action bar that
 * closes the screen.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getSupportActionBar().setDisplayHomeAsUpEnabled(shouldShowBackButton());
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
