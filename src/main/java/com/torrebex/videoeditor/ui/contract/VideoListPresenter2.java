/*
 * Loads local videos from MediaRepository for a sort type and hands the list to a
 * CoverContract.View2. The query is subscribed on the IO scheduler and observed on the Android
 * main thread, so only the view calls run on the UI thread. The subscription's Disposable is added
 * to the inherited disposables set as soon as it exists. Errors are printed and their message is
 * shown on the view, and completion does nothing.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.base.BasePresenter;
import com.torrebex.videoeditor.entity.Video;
import com.torrebex.videoeditor.ffmpeg.MediaRepository;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VideoListPresenter2 extends BasePresenter<CoverContract.View2> implements CoverContract.Presenter {
    public VideoListPresenter2(@NonNull CoverContract.View2 view) {
        super(view);
    }

    @Override
    public void loadCover(int sortType) {
        // The repository comes from a shared singleton, not from a constructor argument.
        MediaRepository mediaRepository = MediaRepository.getInstance();
        // sortType is passed through unchanged, so its meaning is whatever getLocalVideos defines.
        mediaRepository.getLocalVideos(sortType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Video>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs before any onNext or onError, so d is added to disposables
                        // before any result is delivered.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<Video> value) {
                        showVideos(value);
                    }

                    // This helper lives on the anonymous observer, not on the presenter, and is
                    // only reached from onNext.
                    public void showVideos(List<Video> list) {
                        view.showCovers(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Throwable.getMessage can be null, and that null is passed to showError
                        // as is.
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
