/*
 * Starts the cut export. It shows loading and passes the source duration, start time and cut
 * length unchanged to VideoProcessor.cutVideo with an observer. On a result it closes loading and
 * opens the output file; on an error it closes loading and shows the message.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

public class CropPresenter extends BaseVideoPresenter<CropContract.View2> implements CropContract.Presenter {

    public CropPresenter(@NonNull CropContract.View2 view) {
        super(view);
    }

    @Override
    public void export(String videoPath, String outputVideoPath, long videoDuration, long startTime, long cutDuration, int ratio) {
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
                e.printStackTrace();

                dismissLoading();

                view.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        VideoProcessor.getInstance().cutVideo(disposableObserver, videoPath, outputVideoPath, videoDuration, startTime, cutDuration, ratio);
        disposables.add(disposableObserver);
    }
}
