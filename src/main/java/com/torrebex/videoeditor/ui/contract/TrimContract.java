package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the trim screen.
 */
public interface TrimContract {

    // region ========== TrimContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * Both ints are forwarded to the processor in the order given.
         */
        void export(String videoPath, String outputVideoPath, int targetWidth, int targetHeight);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== TrimContract ==========
}
