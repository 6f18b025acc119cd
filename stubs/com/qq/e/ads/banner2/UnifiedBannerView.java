/*
 * Stand-in for com.qq.e.ads.banner2.UnifiedBannerView (Tencent GDT ads SDK, not served): the banner view
 * the app adds; a load puts a 50 dp placeholder in it.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdPlaceholder;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Rotation interval in seconds; the placeholder never changes, so nothing rotates.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        if (!AdPlaceholder.fills(posId)) {
            handler.post(() -> listener.onNoAD(AdPlaceholder.noFill()));
            return;
        }
        handler.post(() -> {
            removeAllViews();
            View ad = AdPlaceholder.view(getContext(), 50);
            ad.setOnClickListener(v -> listener.onADClicked());
            addView(ad);
            listener.onADReceive();
        });
        handler.post(listener::onADExposure);
    }
}
