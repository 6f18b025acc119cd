package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;

/**
 * Groups the presenter and view contract for the clip screen, where a chosen audio track is mixed
 * into a video.
 */
public interface ClipContract {

    // region ========== ClipContract ==========

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        /**
         * The audio start and length are in milliseconds; the last argument is passed on as the
         * ratio.
         */
        void export(String videoPath, String outputVideoPath, String audioPath, long audioStartMs, long audioLengthMs, boolean fadeInOut, boolean muteOriginal, int ratio);
    }

    interface View2 extends MessageView<Presenter> {
    }

    // endregion ========== ClipContract ==========
}
