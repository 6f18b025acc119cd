/*
 * Base for the export presenters in this package. It adds a cancel message and opens a finished or
 * renamed video in VideoDetailActivity at position 0, then shows its path as a toast.
 */
package com.torrebex.videoeditor.ui.contract;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.BasePresenter;
import com.torrebex.videoeditor.base.MessageView;
import com.torrebex.videoeditor.ui.VideoDetailActivity;

public abstract class BaseVideoPresenter<V extends MessageView> extends BasePresenter<V> {

    public BaseVideoPresenter(@NonNull V view) {
        super(view);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        view.showInfo(view.getContext().getString(R.string.user_cancel));
    }

    @Override
    public void onRenamed(String oldPath, String newPath) {
        super.onRenamed(oldPath, newPath);
        VideoDetailActivity.start(view.getContext(), newPath, 0L);
        view.showToast(newPath);
    }

    /**
     * The view's context is cast to Activity, so it must be one or this throws ClassCastException.
     */
    void openVideo(String outputVideoPath) {
        VideoDetailActivity.start((Activity) view.getContext(), outputVideoPath, 0L);
        view.showToast(outputVideoPath);
    }
}
