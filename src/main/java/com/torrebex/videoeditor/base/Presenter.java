package com.torrebex.videoeditor.base;

/**
 * What every screen presenter offers its host: release of its running work.
 */
public interface Presenter {

    /**
     * Called when the host goes away; drops the subscriptions still running.
     */
    void onDestroy();
}
