/*
 * Builds a video from a list of pictures. It shows loading and passes the picture paths,
 * background music, output path and ratio to VideoProcessor.pictureToVideo with an observer. On a
 * result it closes loading and opens the new video; on an error it closes loading and shows the
 * message.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

import java.util.List;

public class ListPresenter extends BaseVideoPresenter<ListContract.View2> implements ListContract.Presenter {

    public ListPresenter(@NonNull ListContract.View2 view) {
        super(view);
    }

    @Override
    public void export(List<String> picturePaths, String backMusicPath, String outputVideoPath, int ratio) {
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
        VideoProcessor.getInstance().pictureToVideo(disposableObserver, picturePaths, backMusicPath, outputVideoPath, ratio);
        disposables.add(disposableObserver);
    }
}
