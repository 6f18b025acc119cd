package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the filter screen.
 */
public interface FilterContract {

    // region ========== FilterContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The crop size (w:h:x:y) is forwarded unchanged to the processor.
         */
        void export(String videoPath, String outputVideoPath, String cropSize, int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== FilterContract ==========
}
