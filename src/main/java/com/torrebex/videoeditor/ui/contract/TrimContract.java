package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the trim screen.
 */
public interface TrimContract {

    // region ========== TrimContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The transpose code and the ratio are forwarded to the processor.
         */
        void export(String videoPath, String outputVideoPath, int transpose, int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== TrimContract ==========
}
