/*
 * Adds a watermark image to a video. It shows loading and hands the watermark path, the scale and
 * overlay strings, and the start and end times to VideoProcessor.addWaterMask with an observer. On
 * a result it opens the output; on an error it shows the message; loading closes in both cases.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

public class OverlayPresenter extends BaseVideoPresenter<OverlayContract.View2> implements OverlayContract.Presenter {

    public OverlayPresenter(@NonNull OverlayContract.View2 view) {
        super(view);
    }

    @Override
    public void export(String videoPath, String outputVideoPath, String watermarkPath, String scale, String overlay, float startTime, float endTime, int ratio) {
        showLoading();

        // Clearing before the new observer is added leaves only this export's observer tracked by
        // the presenter.
        disposables.clear();

        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                // Any emitted value counts as success; the Boolean is not checked.
                this.onSuccess(b);
            }

            public void onSuccess(Boolean value) {
                // The loading dialog shown at the start closes before the next screen opens.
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
        VideoProcessor.getInstance().addWaterMask(disposableObserver, videoPath, outputVideoPath,
                watermarkPath, scale, overlay, startTime, endTime, ratio);
        disposables.add(disposableObserver);
    }
}
