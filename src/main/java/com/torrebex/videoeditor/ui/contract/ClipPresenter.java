/*
 * Starts the add-audio export. It shows loading and hands an observer to
 * VideoProcessor.addAudioToVideo along with the audio window in milliseconds and the mix flags. On
 * a result it closes loading and opens the output file through openVideo; on an error it shows the
 * message instead.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

public class ClipPresenter extends BaseVideoPresenter<ClipContract.View2> implements ClipContract.Presenter {

    public ClipPresenter(@NonNull ClipContract.View2 view) {
        super(view);
    }

    @Override
    public void export(String videoPath, String outputVideoPath, String audioPath, long audioStartMs, long audioLengthMs, boolean fadeInOut, boolean muteOriginal, int ratio) {
        showLoading();

        // Clearing before the new observer is added leaves only this export's observer tracked by
        // the presenter.
        disposables.clear();

        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                // Any emitted value counts as success; the Boolean itself is not checked.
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
        VideoProcessor.getInstance().addAudioToVideo(disposableObserver, videoPath,
                outputVideoPath, audioPath, audioStartMs, audioLengthMs, fadeInOut, muteOriginal, ratio);
        disposables.add(disposableObserver);
    }
}
