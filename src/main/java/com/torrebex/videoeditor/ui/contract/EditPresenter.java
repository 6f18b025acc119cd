/*
 * Extracts a row of thumbnail frames from a video and hands them to the edit view one at a time.
 * extractFrames wraps emitFrames in an Observable that runs on the IO scheduler and is observed on
 * the main thread. emitFrames picks the sample times, captureFrame reads, scales and saves each
 * frame as a JPEG, and buildEditInfo pairs the saved path with its time.
 */
package com.torrebex.videoeditor.ui.contract;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BasePresenter;
import com.torrebex.videoeditor.entity.VideoEditInfo;
import com.torrebex.videoeditor.util.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class EditPresenter extends BasePresenter<EditContract.View2> implements EditContract.Presenter {

   public EditPresenter(@NonNull EditContract.View2 view) {
      super(view);
   }

   @Override
   public void extractFrames(String videoPath, long startPosition, long duration, int frameCount, int width, int height) {
      disposables.clear();
      io.reactivex.observers.DisposableObserver<VideoEditInfo> disposableObserver = new io.reactivex.observers.DisposableObserver<VideoEditInfo>() {

         @Override
         protected void onStart() {
            super.onStart();
            view.showProgress();
         }

         @Override
         public void onNext(VideoEditInfo videoEditInfo) {
            this.onFrame(videoEditInfo);
         }

         public void onFrame(VideoEditInfo videoEditInfo) {
            view.showFrame(videoEditInfo);
         }

         @Override
         public void onError(Throwable e) {
           e.printStackTrace();
           view.showError(e.getMessage());
         }

         @Override
         public void onComplete() {

         }
      };
      createFrameObservable(videoPath, startPosition, duration, frameCount, width)
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(disposableObserver);
      disposables.add(disposableObserver);

   }

   //region ======= =Frame Observable ======= =

   private Observable<VideoEditInfo> createFrameObservable(final String videoPath,
                                                  final long startPosition,
                                                  final long duration,
                                                  final int sampleCount,
                                                  final int sampleWidth) {
      return Observable.create(emitter -> emitFrames(videoPath,
              duration,
              startPosition,
              sampleCount,
              sampleWidth,
              emitter));
   }

   private void emitFrames(String videoPath, long duration, long startPosition, int sampleCount, int sampleWidth, ObservableEmitter<VideoEditInfo> emitter) throws Exception {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(videoPath);

      final int lastSample = sampleCount - 1;
//       ms
      long timeSpan = (duration - startPosition) / lastSample;

      for (int i = 0; i < sampleCount; i++) {
//          ms
         long frameTime = startPosition + (i * timeSpan);
         // The last sample goes at the end of the range. When samples are more than a second apart
         // it backs off 800 ms, so the 10000 example ends at 9200, while a 600 ms span puts it
         // exactly at the end.
         if (i == lastSample) {
            if (timeSpan > 1000) {
               long lastTime = duration - 800;
               String filePath = captureFrame(retriever, lastTime, AppPaths.pictureThumbDir, sampleWidth);
               // A frame that could not be read yields a null path and is skipped, so fewer items
               // than sampleCount can arrive.
               if (!TextUtils.isEmpty(filePath)) {
                  emitter.onNext(buildEditInfo(filePath, lastTime));
               }
            } else {
               String filePath = captureFrame(retriever, duration, AppPaths.pictureThumbDir, sampleWidth);
               if (!TextUtils.isEmpty(filePath)) {
                  emitter.onNext(buildEditInfo(filePath, duration));
               }
            }
         } else {
            String filePath = captureFrame(retriever, frameTime, AppPaths.pictureThumbDir, sampleWidth);
            if (!TextUtils.isEmpty(filePath)) {
               emitter.onNext(buildEditInfo(filePath, frameTime));
            }
         }
      }

      retriever.release();
      emitter.onComplete();
   }

   private VideoEditInfo buildEditInfo(String filePath, long time) {
      VideoEditInfo info = new VideoEditInfo();
      info.setPath(filePath);
      info.setTime(time);
      return info;
   }


   private String captureFrame(MediaMetadataRetriever retriever, long timeMs, String dstFolder, int reqWidth) {
      // getFrameAtTime takes microseconds, hence the factor 1000, and OPTION_CLOSEST_SYNC picks
      // the sync frame nearest that time rather than the exact one.
      Bitmap frame = retriever.getFrameAtTime(1000 * timeMs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
      if (frame != null) {
         frame = scaleBitmap(frame, reqWidth);
         String path = BitmapUtils.saveBitmap(frame, dstFolder, System.currentTimeMillis() + "_" + timeMs + ".jpeg");
         if (frame != null && !frame.isRecycled()) {
            frame.recycle();
         }
         return path;
      }
      return null;
   }

   private Bitmap scaleBitmap(Bitmap bitmap, int targetWidth) {
      if (bitmap == null) {
         return null;
      }
      Bitmap result = null;
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      // One ratio for both axes keeps the aspect: a 1920x1080 frame at width 240 scales by 0.125
      // to 240x135.
      float scaleRatio = targetWidth * 1.0f / width;
      Matrix matrix = new Matrix();
      matrix.postScale(scaleRatio, scaleRatio);
      result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
      // The full-size source is recycled here, so captureFrame must use only the returned bitmap.
      if (!bitmap.isRecycled()) {
         bitmap.recycle();
      }
      return result;
   }

   //endregion ======= =Frame Observable ======= =
}
