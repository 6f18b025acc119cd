package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the volume screen.
 */
public interface VolumeContract {

    // region ========== VolumeContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * Volume values are forwarded unchanged, in the order they are given.
         */
        void export(String videoPath, String outputVideoPath, float volumnBefore, float volumnAfter, int outputFrameRate);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== VolumeContract ==========
}
