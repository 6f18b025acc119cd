/*
 * Starts a GIF export. It shows loading and hands an observer to VideoProcessor.videoToGif with
 * the video, GIF path and ratio. On a result it closes loading and shows the GIF path as a toast
 * without opening any screen; on an error it closes loading and shows the message.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.base.BasePresenter;
import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

public class ExportPresenter extends BasePresenter<VideoListContractHolder.VideoListPresenterContract> implements VideoListContractHolder.VideoListView {

   public ExportPresenter(@NonNull VideoListContractHolder.VideoListPresenterContract view) {
        super(view);
    }


    @Override
    public void exportGif(String videoPath, final String gifPath, int ratio) {
        showLoading();
        // Clearing first leaves only this export's observer tracked by the presenter.
        disposables.clear();
        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                // Any emitted value counts as success; the Boolean is not checked.
                this.onSuccess(b);
            }


            public void onSuccess(Boolean value) {
                // The loading dialog closes on both success and error.
                dismissLoading();
                view.showToast(gifPath);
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
        VideoProcessor.getInstance().videoToGif(disposableObserver, videoPath, gifPath, ratio);
        disposables.add(disposableObserver);
    }
}
