/*
 * Shows loading, then hands an observer to the processor job. The job's first emitted value closes
 * loading and opens the output path through openVideo; an error closes loading and shows the
 * message instead.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

/**
 * Runs removeWaterMask with the logo area and opens the result when done.
 */
public class RotatePresenter extends BaseVideoPresenter<RotateContract.View2> implements RotateContract.Presenter {

    public RotatePresenter(@NonNull RotateContract.View2 view) {
        super(view);
    }

    @Override
    public void export(String videoPath, String outputVideoPath, String logoArea, int ratio) {
        showLoading();

        // Clearing before the new observer is added leaves only this export's observer tracked by
        // the presenter.
        disposables.clear();
        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                // An emitted value, true or false, is treated as success.
                this.onSuccess(b);
            }

            public void onSuccess(Boolean value) {
                // The loading dialog closes on both outcomes.
                dismissLoading();

                openVideo(outputVideoPath);
            }

            @Override
            public void onError(Throwable e) {
                // The stack trace goes to the log; the view gets only the message text, which can
                // be null.
                e.printStackTrace();

                dismissLoading();

                view.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        VideoProcessor.getInstance().removeWaterMask(disposableObserver, videoPath, outputVideoPath, logoArea, ratio);
        disposables.add(disposableObserver);
    }
}
