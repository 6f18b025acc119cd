package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the overlay screen, which adds a watermark image.
 */
public interface OverlayContract {

    // region ========== OverlayContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * Scale and overlay position are passed as strings and forwarded unchanged, as are the start
         * and end times in seconds.
         */
        void export(String videoPath, String outputVideoPath, String watermarkPath, String scale,
                    String overlay, float startTime, float endTime, int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== OverlayContract ==========
}
