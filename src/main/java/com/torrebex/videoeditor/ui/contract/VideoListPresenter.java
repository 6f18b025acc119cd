/*
 * Both operations follow one pattern: show loading, clear the presenter's disposables, then hand a
 * DisposableObserver to VideoProcessor and track it. export joins the listed videos with
 * composeVideo and opens the result through openVideo. rename runs convertTempVideo from the
 * video's current path to the new one and, on success, updates the Video object in place before
 * reporting it.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;
import com.torrebex.videoeditor.entity.Video;

import java.util.List;

/**
 * Presenter for the video list: renames videos and joins videos into one.
 */
public class VideoListPresenter extends BaseVideoPresenter<VideoListContract.View2> implements VideoListContract.Presenter {

    public VideoListPresenter(@NonNull VideoListContract.View2 view) {
        super(view);
    }

    @Override
    public void export(List<String> videoPaths, String outputVideoPath, int ratio) {
        showLoading();
        // Both methods clear the same set, so starting a rename while an export runs drops the
        // export's observer from tracking.
        disposables.clear();
        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                this.onSuccess(b);
            }

            public void onSuccess(Boolean value) {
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
        VideoProcessor.getInstance().composeVideo(disposableObserver, videoPaths, outputVideoPath, ratio);
        disposables.add(disposableObserver);
    }

    @Override
    public void rename(Video video, String newPath) {
        showLoading();
        disposables.clear();
        io.reactivex.observers.DisposableObserver<Boolean> disposableObserver = new io.reactivex.observers.DisposableObserver<Boolean>() {

            @Override
            public void onNext(Boolean b) {
                this.onSuccess(b);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissLoading();
                view.showRenameError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            public void onSuccess(Boolean value) {
                dismissLoading();
                // The path changes only after the processor emits a value, so on error the Video
                // keeps its old path.
                video.setPath(newPath);
                view.showRenamed(video);
            }
        };
        // The current path is read here, before any change, and serves as the source of the
        // conversion.
        VideoProcessor.getInstance().convertTempVideo(disposableObserver, video.getPath(), newPath);
        disposables.add(disposableObserver);
    }
}
