/*
 * Shows loading and hands an observer and the compression strength to the processor. On the first
 * emitted value it closes loading and opens the output through openVideo; on an error it closes
 * loading and shows the message.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

/**
 * Runs the compression export through compressVideo and opens the result when done.
 */
public class SpeedPresenter extends BaseVideoPresenter<SpeedContract.View2> implements SpeedContract.Presenter {

    public SpeedPresenter(@NonNull SpeedContract.View2 view) {
        super(view);
    }

    @Override
    public void export(String videoPath, String outputVideoPath, float compression, int ratio) {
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
                // The loading dialog closes on both success and error.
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
        VideoProcessor.getInstance().compressVideo(disposableObserver, videoPath, outputVideoPath, compression, ratio);
        disposables.add(disposableObserver);
    }
}
