package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the filter screen.
 */
public interface FilterContract {

    // region ========== FilterContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The filter name is forwarded unchanged to the processor.
         */
        void export(String videoPath, String outputVideoPath, String filterName, int outputFrameRate);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== FilterContract ==========
}
