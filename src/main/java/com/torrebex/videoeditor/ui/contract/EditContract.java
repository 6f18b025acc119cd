/*
 * Pairs a frame-extraction presenter, which takes a video path, a time range, a frame count and a
 * size, with a view that receives progress, one VideoEditInfo per frame, or an error message.
 */
package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.BaseView;
import com.torrebex.videoeditor.entity.VideoEditInfo;

public interface EditContract {

   // region ========== EditContract ==========

   interface Presenter extends com.torrebex.videoeditor.base.Presenter {

      void extractFrames(String videoPath, long startTime, long endTime, int frameCount, int width, int height);
   }

   interface View2 extends BaseView<Presenter> {

      void showProgress();

      void showFrame(VideoEditInfo thumb);

      void showError(String msg);
   }

   // endregion ========== EditContract ==========
}
