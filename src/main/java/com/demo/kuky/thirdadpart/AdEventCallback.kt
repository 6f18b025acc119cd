package com.demo.kuky.thirdadpart

/**
 * Ad events for AdLoader's callers; every method has an empty default, so a caller overrides only
 * what it handles. AdLoader reports onBlocked/onFailed/onShown/onClosed/onClicked, which hand on
 * to the onAd* names the screens override: a blocked device counts as a failure.
 */
interface AdEventCallback {
    fun onBlocked() = onAdFailed()

    fun onFailed() = onAdFailed()

    fun onShown() = onAdShow()

    fun onClosed() = onAdClosed()

    fun onClicked() {}

    fun onAdShow() {}

    fun onAdClosed() {}

    fun onAdFinished() {}

    fun onAdFailed() {}

    fun onAdTimeout() {}
}
