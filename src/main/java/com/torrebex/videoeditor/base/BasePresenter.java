package com.torrebex.videoeditor.base;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;
import com.torrebex.videoeditor.util.LoadingDialog;
import com.torrebex.videoeditor.util.RenameDialog;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the view and the running subscriptions. An export shows a cancelable progress dialog
 * between showLoading and dismissLoading; cancelling it stops FFmpeg.
 */
public abstract class BasePresenter<V extends BaseView> implements Presenter,
        LoadingDialog.CancelListener, RenameDialog.RenameListener {

    protected V view;

    protected final CompositeDisposable disposables = new CompositeDisposable();

    private final LoadingDialog loadingDialog = new LoadingDialog();

    @SuppressWarnings("unchecked")
    public BasePresenter(@NonNull V view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Shows the progress dialog on the view's context; the back key cancels it through onCancel.
     */
    protected void showLoading() {
        loadingDialog.setCancelListener(this);
        loadingDialog.show(view.getContext());
    }

    protected void dismissLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Kills the running FFmpeg command and closes the dialog; the killed run reports nothing more.
     */
    @Override
    public void onCancel() {
        disposables.clear();
        VideoProcessor.getInstance().cancelRunningCommand();
        dismissLoading();
    }

    /**
     * RenameDialog has already renamed and scanned the file; subclasses react to the new path.
     */
    @Override
    public void onRenamed(String oldPath, String newPath) {
    }

    @Override
    public void onDismissed(String oldPath) {
    }

    @Override
    public void onDestroy() {
        disposables.clear();
    }
}
