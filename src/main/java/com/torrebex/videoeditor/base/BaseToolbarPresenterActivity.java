package com.torrebex.videoeditor.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Creates the presenter once the content view is set and destroys it with the screen.
 */
public abstract class BaseToolbarPresenterActivity extends BaseToolbarActivity {

    protected Presenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    protected abstract Presenter createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
