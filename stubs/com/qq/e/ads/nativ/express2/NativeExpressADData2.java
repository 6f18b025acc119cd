/*
 * Stand-in for com.qq.e.ads.nativ.express2.NativeExpressADData2 (Tencent GDT ads SDK, not served): one
 * loaded ad whose view is a placeholder; render() reports render success, then exposure.
 */
package com.qq.e.ads.nativ.express2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeExpressADData2 {
    private final View adView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdEventListener listener;

    NativeExpressADData2(View adView) {
        this.adView = adView;
        adView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return adView;
    }

    public void render() {
        handler.post(() -> listener.onRenderSuccess());
        handler.post(() -> listener.onExposed());
    }

    /** Drops any event still pending for this ad. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
