package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.BaseView;
import com.torrebex.videoeditor.entity.Video;

import java.util.List;

/**
 * Groups the presenter and view contract for the cover screen.
 */
public interface CoverContract {

   // region ========== CoverContract ==========

   interface Presenter extends com.torrebex.videoeditor.base.Presenter {
      /**
       * The sort type is the only input for loading covers.
       */
      void loadCover(int sortType);
   }

   interface View2 extends BaseView<Presenter> {
      void showCovers(List<Video> videos);

      /**
       * Called when loading covers fails.
       */
      void showError(String msg);
   }

   // endregion ========== CoverContract ==========
}
