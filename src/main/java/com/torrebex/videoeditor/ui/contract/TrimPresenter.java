/*
 * Shows loading and starts the processor job with an observer. The first emitted value, true or
 * false, closes loading and opens the output through openVideo; an error closes loading and shows
 * the message.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

/**
 * Runs transposeVideo with the transpose code and opens the result.
 */
public class TrimPresenter extends BaseVideoPresenter<TrimContract.View2> implements TrimContract.Presenter {

    public TrimPresenter(@NonNull TrimContract.View2 view) {
        super(view);
    }

    @Override
    public void export(String videoPath, String outputVideoPath, int transpose, int ratio) {
        showLoading();
        // Clearing before the new observer is added leaves only this export's observer tracked by
        // the presenter.
        disposables.clear();
        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {

            @Override
            public void onNext(Boolean b) {
                this.onSuccess(b);
            }

            public void onSuccess(Boolean value) {

                // The loading dialog closes on both outcomes.
                dismissLoading();
                openVideo(outputVideoPath);
            }

            @Override
            public void onError(Throwable e) {

                // The stack trace goes to the log and the view gets only the message text, which
                // can be null.
                e.printStackTrace();
                dismissLoading();
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        VideoProcessor.getInstance().transposeVideo(disposableObserver, videoPath,
                outputVideoPath, transpose, ratio);
        disposables.add(disposableObserver);
    }
}
