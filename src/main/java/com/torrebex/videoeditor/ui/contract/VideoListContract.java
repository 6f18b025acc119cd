package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;
import com.torrebex.videoeditor.entity.Video;

import java.util.List;

/**
 * Groups the presenter and view contract for the video list, covering rename and the export that
 * joins videos.
 */
public interface VideoListContract {

   // region ========== VideoListContract ==========

   interface Presenter extends com.torrebex.videoeditor.base.Presenter {
      void rename(Video video, String newPath);
      void export(List<String> videoPaths, String outputVideoPath, int ratio);
   }

   interface View2 extends MessageView<Presenter> {

      /**
       * Gets the same Video object, already updated to its new path.
       */
      void showRenamed(Video video);

      /**
       * Rename failures get their own error callback, separate from export errors.
       */
      void showRenameError(String msg);
   }

   // endregion ========== VideoListContract ==========
}
