/*
 * Two nested contract interfaces: one adds a GIF export call to Presenter, the other binds
 * MessageView to that first interface.
 */
package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.MessageView;
import com.torrebex.videoeditor.base.Presenter;

public interface VideoListContractHolder {
    interface VideoListView extends Presenter {
        void exportGif(String videoPath, String gifPath, int ratio);
    }

    interface VideoListPresenterContract extends MessageView<VideoListView> {

    }
}
