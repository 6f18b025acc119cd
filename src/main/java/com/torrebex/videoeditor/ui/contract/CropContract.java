package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the crop screen, which cuts a time range.
 */
public interface CropContract {

    // region ========== CropContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * All three time values are forwarded unchanged, together with the ratio.
         */
        void export(String videoPath, String outputVideoPath, long videoDuration, long startTime, long cutDuration, int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== CropContract ==========
}
