/*
 * Stand-in for com.qq.e.ads.splash.SplashAD (Tencent GDT ads SDK, not served): shows a placeholder in
 * the container for 3 s, ticking each second; a click on the skip view dismisses it early.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdPlaceholder;

/**
 * The SDK uses fetchDelay to limit the fetch, but this stub ignores it; a fill here always shows
 * for 3 s and reports an expiry fixed at 30 minutes ahead.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 3000;

    private final Activity activity;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (!AdPlaceholder.fills(posId)) {
            handler.post(() -> listener.onNoAD(AdPlaceholder.noFill()));
            return;
        }
        handler.post(() -> {
            View ad = AdPlaceholder.view(activity, 0);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.addView(ad);
            skipContainer.setOnClickListener(v -> {
                handler.removeCallbacksAndMessages(null);
                listener.onADDismissed();
            });
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            listener.onADPresent();
            listener.onADExposure();
            listener.onADTick(SHOW_MILLIS);
        });
        for (long elapsed = 1000; elapsed < SHOW_MILLIS; elapsed += 1000) {
            final long remaining = SHOW_MILLIS - elapsed;
            handler.postDelayed(() -> listener.onADTick(remaining), elapsed);
        }
        handler.postDelayed(listener::onADDismissed, SHOW_MILLIS);
    }
}
