package com.torrebex.videoeditor.base;

/**
 * A view that shows short messages. Info and message fall back to showToast unless overridden.
 */
public interface MessageView<P extends Presenter> extends BaseView<P> {

    void showToast(String msg);

    void showError(String msg);

    default void showInfo(String info) {
        showToast(info);
    }

    default void showMessage(String message) {
        showToast(message);
    }
}
