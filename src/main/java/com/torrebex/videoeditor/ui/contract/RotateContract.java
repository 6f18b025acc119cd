package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the rotate screen.
 */
public interface RotateContract {

    // region ========== RotateContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The logo area (x:y:w:h) is forwarded unchanged to the processor.
         */
        void export(String videoPath, String outputVideoPath, String logoArea,
                    int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== RotateContract ==========
}
