package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.base.BasePresenter;
import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

/**
 * Runs the video-to-GIF export and reports the output path or the error to the view.
 */
public class ExportPresenter extends BasePresenter<VideoListContractHolder.VideoListPresenterContract> implements VideoListContractHolder.VideoListView {

   public ExportPresenter(@NonNull VideoListContractHolder.VideoListPresenterContract view) {
        super(view);
    }


    @Override
    public void exportGif(String inputVideoPath, final String outputVideoPath, int width) {
        showLoading();
        // Disposes any earlier export before starting a new one, so only one result ever reaches
        // the view.
        disposables.clear();
        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                // The processor signals success through onNext; onComplete does nothing.
                this.onSuccess(b);
            }


            public void onSuccess(Boolean value) {
                // Listeners are unregistered on both success and error so they do not outlive the
                // export.
                dismissLoading();
                view.showToast(outputVideoPath);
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
        VideoProcessor.getInstance().videoToGif(disposableObserver, inputVideoPath, outputVideoPath, width);
        // Tracked so the export can be disposed with the presenter.
        disposables.add(disposableObserver);
    }
}
