/*
 * Loads and shows Tencent splash, native express, interstitial and banner ads for named positions,
 * and passes SDK events on to the caller's AdEventCallback. Each public entry point first asks
 * pickAdUnit for an AdUnit. When pickAdUnit returns null it has already reported onBlocked or
 * onFailed, and nothing is loaded. Otherwise a private loader builds the SDK object with one of
 * the nested listener classes. That listener shows or hides the container, forwards events and
 * increments the per-position count stored under getPreferenceKey(positionTag), which pickAdUnit
 * compares with the entity's max on later requests.
 */
package com.demo.kuky.thirdadpart

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.demo.kuky.thirdadpart.AdParamUtils.findEntityByPosition
import com.demo.kuky.thirdadpart.AdParamUtils.findUnitByPlatform
import com.demo.kuky.thirdadpart.AdParamUtils.getCount
import com.demo.kuky.thirdadpart.AdParamUtils.getPreferenceKey
import com.demo.kuky.thirdadpart.AdParamUtils.incrementCount
import com.demo.kuky.thirdadpart.AdParamUtils.isAdbEnabled
import com.demo.kuky.thirdadpart.AdParamUtils.loadAdParams
import com.demo.kuky.thirdadpart.entities.AdUnit
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.ads.nativ.express2.AdEventListener
import com.qq.e.ads.nativ.express2.NativeExpressAD2
import com.qq.e.ads.nativ.express2.NativeExpressADData2
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.pi.AdData
import com.qq.e.comm.util.AdError
import kotlin.concurrent.thread
import kotlin.math.roundToInt

object AdLoader {

    /**
     * Default listener for showInterstitial and showBanner. The empty object body compiles only
     * because every AdEventCallback member has a default, so events sent to it do only what those
     * defaults do.
     */
    private val emptyListener = object : AdEventCallback {}

    /**
     * Runs a fixed chain of checks and returns the matching unit, or null after exactly one
     * callback: onBlocked for the adb check, onFailed for every other rejection. Callers must stop
     * when it returns null, because the listener has already been told.
     */
    private fun pickAdUnit(
        context: Context,
        positionTag: String,
        adListener: AdEventCallback,
        platform: String = "tencent"
    ): AdUnit? {
        // Checked before any parameters are read, so with adb enabled the caller gets onBlocked
        // and never onFailed.
        if (isAdbEnabled(context)) {
            adListener.onBlocked()
            return null
        }

        val adEntities = loadAdParams(context)
        if (adEntities.isEmpty()) {
            adListener.onFailed()
            return null
        }

        // The let block returns from pickAdUnit itself, so a missing entity or unit ends the
        // method right after onFailed.
        val entity = findEntityByPosition(adEntities, positionTag) ?: let {
            adListener.onFailed()
            return null
        }

        val unit = findUnitByPlatform(entity, platform) ?: let {
            adListener.onFailed()
            return null
        }

        if (unit.ad_unit_id.isBlank() || unit.quantity <= 0) {
            adListener.onFailed()
            return null
        }

        val key = getPreferenceKey(positionTag)
        // Only a stored count strictly above max is refused. With max 3, counts 0 to 3 pass and 4
        // is refused. A max of 0 or less refuses every request.
        if (getCount(context, key) > entity.max || entity.max <= 0) {
            adListener.onFailed()
            return null
        }

        if (unit.quantity == 0) {
            adListener.onFailed()
            return null
        }

        return unit
    }

    @JvmStatic
    fun showSplash(
        activity: Activity,
        adContainer: ViewGroup,
        skipView: TextView,
        positionTag: String,
        adListener: AdEventCallback
    ) {
        // Derives the same key that pickAdUnit checked, so exposures are counted against the
        // position that was gated.
        pickAdUnit(activity, positionTag, adListener)?.let { adUnit ->
            val key = getPreferenceKey(positionTag)
            loadSplash(activity, adUnit, adContainer, skipView, key, adListener)
        }
    }

    private fun loadSplash(
        activity: Activity,
        adUnit: AdUnit,
        adContainer: ViewGroup,
        skipView: TextView,
        key: String,
        adListener: AdEventCallback
    ) {
        // The SDK fetches and shows the ad directly in adContainer. Visibility, countdown text and
        // counting are all handled by SplashListener.
        SplashAD(
            activity,
            skipView,
            adUnit.ad_unit_id,
            SplashListener(adContainer, activity, key, adListener, skipView),
            0
        )
            .fetchAndShowIn(adContainer)
    }

    @JvmStatic
    fun loadNativeExpress(
        context: Context,
        adContainer: ViewGroup,
        positionTag1: String,
        positionTag2: String,
        adListener: AdEventCallback
    ): NativeExpressADData2? {
        // Both positions are checked before either is chosen, so the listener can get onFailed or
        // onBlocked for one tag and still see the other ad load.
        val bannerUnit = pickAdUnit(context, positionTag1, adListener)
        val nativeUnit = pickAdUnit(context, positionTag2, adListener)
        if (bannerUnit == null && nativeUnit == null) return null

        // The native template unit under positionTag2 wins whenever it passes; the positionTag1
        // unit is used only when the native one was rejected.
        if (nativeUnit != null) {
            // 优先展示原生模板
            return loadNativeExpressData(context, nativeUnit, adContainer, positionTag2, adListener)
        }else if (bannerUnit != null) {
            // This path returns null, because NativeExpressAD hands its views to
            // NativeExpressListener and not to the caller.
            loadNativeExpressAd(context, bannerUnit, adContainer, positionTag1, adListener)
        }


        return null
    }

    private fun loadNativeExpressAd(
        context: Context,
        adUnit: AdUnit,
        adContainer: ViewGroup,
        positionTag: String,
        adListener: AdEventCallback
    ) {
        NativeExpressAD(
            context,
            ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
            adUnit.ad_unit_id,
            NativeExpressListener(adContainer, adListener, context, positionTag)
        )
            .apply {
                setVideoOption(
                    VideoOption.Builder()
                        // WIFI环境自动播放
                        .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                        // 视频静音播放
                        .setAutoPlayMuted(true)
                        .build()
                )

                // Requests a single ad. NativeExpressListener.onADLoaded uses only the first view
                // in any case.
                loadAD(1)
            }
    }

    /**
     * Builds a log line such as "title:…,desc:…,patternType:2, video info: {…}". Returns null when
     * the view has no bound data.
     */
    private fun describeView(view: NativeExpressADView): String? {
        view.boundData?.let { data ->
            val info = StringBuilder().apply {
                append("title:").append(data.title).append(",")
                append("desc:").append(data.desc).append(",")
                append("patternType:").append(data.adPatternType)
                // pattern type 2 is a video ad
                if (data.adPatternType == 2) {
                    append(", video info: ").append(
                        describePlayer(data.getProperty
                            (AdData.VideoPlayer::class.java))
                    )
                }
            }.toString()
            return info
        }

        return null
    }

    /**
     * Formats the player as "{state:…,duration:…,position:…}", or returns null when there is no
     * player.
     */
    private fun describePlayer(videoPlayer: AdData.VideoPlayer?): String? {
        videoPlayer?.let {
            return "{state:" + it.videoState + ",duration:" + it.duration + ",position:" + it
                .currentPosition + "}"
        }
        return null
    }

    private fun loadNativeExpressData(
        context: Context,
        adUnit: AdUnit,
        adContainer: ViewGroup,
        positionTag: String,
        adListener: AdEventCallback
    ): NativeExpressADData2? {
        val listener = NativeExpressLoadListener(adListener, adContainer, context, positionTag)
        NativeExpressAD2(context, adUnit.ad_unit_id, listener)
            .apply {
                setAdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT)

                loadAd(1)
            }

        // adData is assigned only in NativeExpressLoadListener.onLoadSuccess, so this returns null
        // unless that callback has already run by this point.
        return listener.adData
    }

    @JvmStatic
    fun showInterstitial(
        activity: Activity,
        positionTag: String,
        adListener: AdEventCallback = emptyListener
    ) {
        pickAdUnit(activity, positionTag, adListener)?.let { adUnit ->
            val key = getPreferenceKey(positionTag)
            loadInterstitial(activity, adUnit, key, adListener)
        }
    }

    private fun loadInterstitial(
        activity: Activity,
        adUnit: AdUnit,
        key: String,
        adListener: AdEventCallback
    ) {
        val listener = InterstitialListener(adListener)
        val interstitial = UnifiedInterstitialAD(activity, adUnit.ad_unit_id, listener).apply {
            loadAD()
        }

        // show async
        thread {
            // Polls the two @Volatile flags every 200 ms on a background thread, so the caller's
            // thread never blocks while the interstitial loads.
            do {
                Thread.sleep(200)
            } while (!listener.adReady && !listener.noAd)
            // The noAd case has already reported onFailed from InterstitialListener, so the thread
            // just ends.
            if (listener.noAd) return@thread
            // show() must run on the UI thread. The count is raised here because
            // InterstitialListener.onADExposure does nothing.
            activity.runOnUiThread {
                interstitial.show()

                // increase
                incrementCount(activity, key)

            }
        }
    }

    @JvmStatic
    fun showBanner(
        activity: Activity,
        adContainer: ViewGroup,
        positionTag: String,
        adListener: AdEventCallback = emptyListener
    ) {
        pickAdUnit(activity, positionTag, adListener)?.let { adUnit ->
            val key = getPreferenceKey(positionTag)

            loadBanner(activity, adUnit, adContainer, key, adListener)
        }
    }

    private fun loadBanner(
        activity: Activity,
        adUnit: AdUnit,
        adContainer: ViewGroup,
        key: String,
        adListener: AdEventCallback
    ) {
        // The banner is built with BannerListener, which raises the count on exposure.
        val banner = UnifiedBannerView(
            activity, adUnit.ad_unit_id,
            BannerListener(adListener, activity, key)
        )
        banner.setRefresh(30)

        // Clears the container and attaches the banner before loadAD, so earlier ad views are gone
        // when this one loads.
        adContainer.run {
            removeAllViews()
            addView(banner)
        }

        banner.loadAD()
    }

    /**
     * Splash events: exposure and present make the container visible, dismissal and no-ad hide it.
     * Only exposure raises the count under key.
     */
    class SplashListener(
        private val container: ViewGroup,
        private val activity: Activity,
        private val key: String,
        private val listener: AdEventCallback,
        private val skipView: TextView
    ) : SplashADListener {

        override fun onADLoaded(expireTimestamp: Long) {
            Log.i("AdLoader", "Tencent, onADLoaded: " + expireTimestamp)
        }

        override fun onADExposure() {
            container.visibility = View.VISIBLE

            // increase
            incrementCount(activity, key)

            Log.i("AdLoader", "Tencent, onADExposure")
        }

        override fun onADDismissed() {
            container.visibility = View.GONE
            listener.onClosed()

            Log.i("AdLoader", "Tencent, onADDismissed")
        }

        override fun onADPresent() {
            container.visibility = View.VISIBLE
            listener.onShown()

            Log.i("AdLoader", "Tencent, onADPresent")
        }

        override fun onADClicked() {
            listener.onClicked()
            Log.i("AdLoader", "Tencent, onADClicked")
        }

        override fun onADTick(millisUntilFinished: Long) {
            Log.i("AdLoader", "Tencent, onADTick: " + millisUntilFinished)
            // Rounds the remaining time to whole seconds for the skip label; for example, 4600 ms
            // gives 4.6 and so shows 5.
            val tick = "点击跳过 %d".format((millisUntilFinished / 1000f).roundToInt())
            skipView.text = tick
        }

        /**
         * Hides the container as well, so a failed splash leaves no empty area.
         */
        override fun onNoAD(error: AdError?) {
            listener.onFailed()
            container.visibility = View.GONE
            Log.i(
                "AdLoader", "Tencent, onNoAD: msg::" + error?.errorMsg + ", code::" + error
                    ?.errorCode
            )
        }
    }

    /**
     * Receives the views loaded by loadNativeExpressAd, puts the first one into the container and
     * raises the count for positionTag on exposure.
     */
    class NativeExpressListener(
        private val container: ViewGroup,
        private val listener: AdEventCallback,
        private val context: Context,
        private val positionTag: String
    ) : NativeExpressAD.NativeExpressADListener {

        /**
         * Only logs playback events. It is attached only to views whose pattern type is 2.
         */
        class NativeVideoListener : NativeExpressMediaListener {

            override fun onVideoInit(adView: NativeExpressADView) {
                Log.i(
                    "AdLoader", "onVideoInit: " + describePlayer
                        (adView.boundData.getProperty(AdData.VideoPlayer::class.java))
                )
            }

            override fun onVideoPageOpen(p0: NativeExpressADView?) {
                Log.i("AdLoader", "onVideoPageOpen")
            }

            override fun onVideoLoading(p0: NativeExpressADView?) {
                Log.i("AdLoader", "onVideoLoading")
            }

            override fun onVideoReady(p0: NativeExpressADView?, p1: Long) {
                Log.i("AdLoader", "onVideoReady")
            }

            override fun onVideoStart(adView: NativeExpressADView) {
                Log.i(
                    "AdLoader", "onVideoStart: " + describePlayer
                        (adView.boundData.getProperty(AdData.VideoPlayer::class.java))
                )
            }

            override fun onVideoCached(p0: NativeExpressADView?) {
                Log.i("AdLoader", "onVideoCached")
            }

            override fun onVideoComplete(adView: NativeExpressADView) {
                Log.i(
                    "AdLoader", "onVideoComplete: " + describePlayer
                        (adView.boundData.getProperty(AdData.VideoPlayer::class.java))
                )
            }

            override fun onVideoError(p0: NativeExpressADView?, p1: AdError?) {
                Log.i("AdLoader", "onVideoError")
            }

            override fun onVideoPause(adView: NativeExpressADView) {
                Log.i(
                    "AdLoader", "onVideoPause: " + describePlayer
                        (adView.boundData.getProperty(AdData.VideoPlayer::class.java))
                )
            }

            override fun onVideoPageClose(p0: NativeExpressADView?) {
                Log.i("AdLoader", "onVideoPageClose")
            }
        }

        override fun onNoAD(p0: AdError?) {
            listener.onFailed()
        }

        override fun onADLoaded(adViews: MutableList<NativeExpressADView>?) {
            // A null or empty result returns without calling onFailed, so the listener gets no
            // callback in that case.
            if (adViews.isNullOrEmpty()) return
            if (container.visibility != View.VISIBLE) container.visibility = View.VISIBLE
            // Removes any earlier ad, so the container holds only one ad view at a time.
            if (container.childCount > 0) container.removeAllViews()

            val adView = adViews.first()
            Log.i("AdLoader", "onADLoaded, video info: " + describeView(adView))
            // pattern type 2 is a video ad
            if (adView.boundData.adPatternType == 2) {
                adView.setMediaListener(NativeVideoListener())
            }

            // The view is added before render() is called, and onShown is reported right away,
            // before any render result arrives.
            container.addView(adView)
            adView.render()
            listener.onShown()
        }

        override fun onRenderSuccess(p0: NativeExpressADView?) {

        }

        override fun onADOpenOverlay(p0: NativeExpressADView?) {

        }

        override fun onRenderFail(p0: NativeExpressADView?) {
            listener.onFailed()
        }

        /**
         * Counts exposures, not loads, so a view that never appears does not use up the position's
         * max.
         */
        override fun onADExposure(p0: NativeExpressADView?) {
            incrementCount(context, getPreferenceKey(positionTag))
        }

        override fun onADClicked(p0: NativeExpressADView?) {
            listener.onClicked()
        }

        override fun onADLeftApplication(p0: NativeExpressADView?) {

        }

        /**
         * The view is destroyed before it is removed. The container is hidden only when it still
         * had children.
         */
        override fun onADClosed(adView: NativeExpressADView?) {
            listener.onClosed()
            adView?.destroy()
            if (container.childCount > 0) {
                container.removeAllViews()
                container.visibility = View.GONE
            }
        }

        override fun onADCloseOverlay(p0: NativeExpressADView?) {

        }
    }

    /**
     * Bridges the SDK's callbacks to the polling thread in loadInterstitial through the two flags.
     * Shown, failed, clicked and closed events go to the caller.
     */
    class InterstitialListener(
        private val listener: AdEventCallback
    ) : UnifiedInterstitialADListener {
        /**
         * Set only from onADReceive and onNoAD, and read from the polling thread in loadInterstitial.
         */
        @Volatile
        var adReady = false

        @Volatile
        var noAd = false

        override fun onVideoCached() {
            Log.i("AdLoader", "onVideoCached")
        }

        override fun onADReceive() {
            adReady = true
        }

        override fun onADOpened() {
            listener.onShown()
        }

        /**
         * The flag is set before onFailed, so the polling thread ends on its next check.
         */
        override fun onNoAD(p0: AdError?) {
            noAd = true
            listener.onFailed()
        }

        override fun onADExposure() {

        }

        override fun onADLeftApplication() {

        }

        override fun onADClicked() {
            listener.onClicked()
        }

        override fun onADClosed() {
            listener.onClosed()
        }
    }

    /**
     * Banner events: shown and counted on exposure. Both closed and close-overlay report onClosed,
     * so the listener can get onClosed twice.
     */
    class BannerListener(
        private val listener: AdEventCallback,
        private val activity: Activity,
        private val key: String
    ) : UnifiedBannerADListener {

        override fun onADCloseOverlay() {
            listener.onClosed()
        }

        override fun onADLeftApplication() {

        }

        override fun onADOpenOverlay() {

        }

        override fun onADExposure() {
            listener.onShown()

            // increase
            incrementCount(activity, key)
        }

        override fun onADReceive() {

        }

        override fun onADClosed() {
            listener.onClosed()
        }

        override fun onNoAD(p0: AdError?) {
            listener.onFailed()
        }

        override fun onADClicked() {
            listener.onClicked()
        }
    }

    /**
     * Loads a NativeExpressADData2 for loadNativeExpressData. The ad view is placed into group
     * only after rendering succeeds, and exposure raises the count for positionTag.
     */
    class NativeExpressLoadListener(
        private val listener: AdEventCallback,
        private val group: ViewGroup,
        private val context: Context,
        private val positionTag: String
    ) : NativeExpressAD2.AdLoadListener {
        /**
         * Keeps the loaded data so the event listener can destroy it on close and add its view
         * once rendering succeeds.
         */
        var adData: NativeExpressADData2? = null

        override fun onNoAD(p0: AdError?) {
            listener.onFailed()
            group.visibility = View.GONE
        }

        override fun onLoadSuccess(dataList: MutableList<NativeExpressADData2>?) {
            // Clears group before the new data is taken, so an earlier ad is removed even before
            // the new one renders.
            group.removeAllViews()
            adData = dataList?.first()
            adData?.apply {
                setAdEventListener(object : AdEventListener {
                    override fun onAdClosed() {
                        listener.onClosed()
                        group.removeAllViews()
                        // Refers to the stored field, so the instance that was closed is the one
                        // destroyed.
                        adData?.destroy()
                        group.visibility = View.GONE
                    }

                    override fun onClick() {
                        listener.onClicked()
                    }

                    override fun onExposed() {
                        listener.onShown()
                        group.visibility = View.VISIBLE

                        // increase count
                        incrementCount(context, getPreferenceKey(positionTag))
                    }

                    // The view is added only here, after a successful render. Until then group
                    // stays empty.
                    override fun onRenderSuccess() {
                        group.removeAllViews()
                        group.visibility = View.VISIBLE
                        adData?.adView?.let {
                            group.addView(it)
                        }
                    }

                    override fun onRenderFail() {
                        listener.onFailed()
                        group.removeAllViews()
                        group.visibility = View.GONE
                    }
                })
            }

            // Rendering starts after the event listener is set, so the render result reaches that
            // listener.
            adData?.render()
        }
    }
}
