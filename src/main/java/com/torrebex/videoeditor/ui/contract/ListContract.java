package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

import java.util.List;

/**
 * Groups the presenter and view contract for making a video from a picture list.
 */
public interface ListContract {

    // region ========== ListContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The background music path is forwarded with the pictures, output path and ratio.
         */
        void export(List<String> picturePaths, String backMusicPath, String outputVideoPath, int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== ListContract ==========
}
