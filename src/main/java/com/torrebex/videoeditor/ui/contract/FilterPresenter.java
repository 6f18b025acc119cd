/*
 * Shows loading and starts the processor job with an observer. The job's first emitted value
 * closes loading and opens the output path; an error closes loading and shows the message instead.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

/**
 * Runs the crop export through resizeVideo and opens the result when done.
 */
public class FilterPresenter extends BaseVideoPresenter<FilterContract.View2> implements FilterContract.Presenter {

    public FilterPresenter(@NonNull FilterContract.View2 view) {
        super(view);
    }

    @Override
    public void export(String videoPath, String outputVideoPath, String cropSize, int ratio) {
        showLoading();
        // Clearing before the new observer is added leaves only this export's observer tracked by
        // the presenter.
        disposables.clear();
        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                // The Boolean result is ignored; emitting at all means success.
                this.onSuccess(b);
            }

            public void onSuccess(Boolean value) {

                // The loading dialog closes before the next screen opens.
                dismissLoading();
                openVideo(outputVideoPath);
            }

            @Override
            public void onError(Throwable e) {

                // The stack trace goes to the log, and the view gets only the message text, which
                // can be null.
                e.printStackTrace();
                dismissLoading();
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        VideoProcessor.getInstance().resizeVideo(disposableObserver, videoPath,
                outputVideoPath, cropSize, ratio);
        disposables.add(disposableObserver);
    }
}
