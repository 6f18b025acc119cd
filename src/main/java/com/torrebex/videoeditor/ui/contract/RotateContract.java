package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the rotate screen.
 */
public interface RotateContract {

    // region ========== RotateContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The logo path is forwarded unchanged to the processor.
         */
        void export(String videoPath, String outputVideoPath, String logoPath,
                    int outputFrameRate);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== RotateContract ==========
}
