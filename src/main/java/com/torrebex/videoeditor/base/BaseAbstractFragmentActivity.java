package com.torrebex.videoeditor.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torrebex.videoeditor.R;

/**
 * Hosts the one fragment from createFragment, built after readArguments has read the intent.
 */
public abstract class BaseAbstractFragmentActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getIntent());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_fragment_container, createFragment())
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_activity;
    }

    protected abstract void readArguments(Intent arguments);

    protected abstract BaseFragment createFragment();
}
