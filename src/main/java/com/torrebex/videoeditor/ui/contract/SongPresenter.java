/*
 * Loads the local songs from MediaRepository on the IO scheduler and hands each emitted list to
 * the view on the main thread, or shows the error message. No loading dialog is shown.
 */
package com.torrebex.videoeditor.ui.contract;

import android.support.annotation.NonNull;

import com.torrebex.videoeditor.base.BasePresenter;
import com.torrebex.videoeditor.ffmpeg.MediaRepository;
import com.torrebex.videoeditor.entity.Song;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SongPresenter extends BasePresenter<SongContract.View2> implements SongContract.Presenter {

   public SongPresenter(@NonNull SongContract.View2 view) {
      super(view);
   }


   @Override
   public void loadSongs() {
      MediaRepository
              .getInstance().getLocalSongs()
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(new Observer<List<Song>>() {

                 @Override
                 public void onNext(List<Song> songs) {
                    onSongs(songs);
                 }

                 @Override
                 public void onSubscribe(Disposable d) {
                    // Nothing is cleared first, so every loadSongs call adds another disposable to
                    // the presenter's set, and this method does not stop an earlier load.
                    disposables.add(d);
                 }

                 public void onSongs(List<Song> songs) {
                    view.showSongs(songs);
                 }

                 @Override
                 public void onError(Throwable e) {
                    // The view gets only the message text, which can be null.
                    e.printStackTrace();
                    view.showError(e.getMessage());
                 }

                 @Override
                 public void onComplete() {

                 }
              });
   }
}
