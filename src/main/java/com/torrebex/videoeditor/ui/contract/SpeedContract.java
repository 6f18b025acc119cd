package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the compression screen.
 */
public interface SpeedContract {

    // region ========== SpeedContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The compression strength is forwarded unchanged to the processor.
         */
        void export(String videoPath, String outputVideoPath, float compression, int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== SpeedContract ==========
}
