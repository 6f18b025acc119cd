/*
 * Loads the local picture list from MediaRepository on the IO scheduler and delivers it to the
 * view on the main thread, or shows the error message. The two flags go straight to
 * getLocalPictures, and no loading dialog is used.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.base.BasePresenter;
import com.torrebex.videoeditor.ffmpeg.MediaRepository;
import com.torrebex.videoeditor.entity.Picture;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PicturePresenter extends BasePresenter<PictureContract.View2> implements PictureContract.Presenter {

   public PicturePresenter(@NonNull PictureContract.View2 view) {
      super(view);
   }


   @Override
   public void loadPictures(boolean gifSticker, boolean defaultSticker) {
      MediaRepository
              .getInstance().getLocalPictures(gifSticker, defaultSticker)
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(new Observer<List<Picture>>() {

                 @Override
                 public void onNext(List<Picture> pictures) {
                    onPictures(pictures);
                 }

                 @Override
                 public void onSubscribe(Disposable d) {
                    // Nothing is cleared first, so each loadPictures call adds one more disposable
                    // to the presenter's set.
                    disposables.add(d);
                 }

                 public void onPictures(List<Picture> pictures) {
                    view.showPictures(pictures);
                 }

                 @Override
                 public void onError(Throwable e) {
                    e.printStackTrace();
                    view.showError(e.getMessage());
                 }

                 @Override
                 public void onComplete() {

                 }
              });
   }
}
