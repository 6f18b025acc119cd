package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

import java.util.List;

/**
 * Turns a picture list into a video and opens the result.
 */
public class ListPresenter extends BaseVideoPresenter<ListContract.View2> implements ListContract.Presenter {

    public ListPresenter(@NonNull ListContract.View2 view) {
        super(view);
    }

    @Override
    public void export(List<String> data, String backMusicPath, String outputVideoPath, int outputFrameRate) {
        showLoading();

        // Clears earlier exports so only the newest one reports back.
        disposables.clear();

        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                // Success comes as onNext; onComplete is empty.
                this.onSuccess(b);
            }

            public void onSuccess(Boolean value) {
                // Listeners are removed on both outcomes.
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
        VideoProcessor.getInstance().pictureToVideo(disposableObserver, data, backMusicPath, outputVideoPath, outputFrameRate);
        // Tracked for disposal with the presenter.
        disposables.add(disposableObserver);
    }
}
