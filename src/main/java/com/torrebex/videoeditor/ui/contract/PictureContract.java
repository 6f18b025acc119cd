package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.BaseView;
import com.torrebex.videoeditor.entity.Picture;

import java.util.List;

/**
 * Groups the view and presenter contract for browsing local pictures.
 */
public interface PictureContract {

   interface View2 extends BaseView<Presenter> {

      void showPictures(List<Picture> pictures);

      void showError(String msg);
   }

   interface Presenter extends com.torrebex.videoeditor.base.Presenter {

      /**
       * The flags choose GIFs only, and whether the default stickers are loaded.
       */
      void loadPictures(boolean gifSticker, boolean defaultSticker);
   }
}
