package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the overlay screen, which adds a watermark image.
 */
public interface OverlayContract {

    // region ========== OverlayContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * Destination size is passed as strings and forwarded unchanged, as are speed and move.
         */
        void export(String videoPath, String outputVideoPath, String watermarkPath, String destWidth,
                    String destHeight, float speed, float move, int outputFrameRate);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== OverlayContract ==========
}
