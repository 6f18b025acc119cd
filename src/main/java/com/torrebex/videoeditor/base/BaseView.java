package com.torrebex.videoeditor.base;

import android.content.Context;

/**
 * A view driven by a presenter of type P. Activities, fragments and widgets all supply getContext.
 */
public interface BaseView<P extends Presenter> {

    Context getContext();

    /**
     * Called by the presenter's constructor. Views that keep their own reference override this;
     * activities keep the one returned by createPresenter.
     */
    default void setPresenter(P presenter) {
    }
}
