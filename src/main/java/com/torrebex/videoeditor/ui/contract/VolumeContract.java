package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the volume screen.
 */
public interface VolumeContract {

    // region ========== VolumeContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The video and audio speeds are forwarded unchanged.
         */
        void export(String videoPath, String outputVideoPath, float videoSpeed, float audioSpeed, int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== VolumeContract ==========
}
