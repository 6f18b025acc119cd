/*
 * Stand-in for com.qq.e.ads.interstitial2.UnifiedInterstitialAD (Tencent GDT ads SDK, not served): show()
 * pops a dialog holding a placeholder; dismissing the dialog closes the ad.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.comm.util.AdPlaceholder;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (AdPlaceholder.fills(posId)) {
            handler.post(listener::onADReceive);
        } else {
            handler.post(() -> listener.onNoAD(AdPlaceholder.noFill()));
        }
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        View ad = AdPlaceholder.view(activity, 250);
        ad.setOnClickListener(v -> listener.onADClicked());
        dialog.setContentView(ad, ad.getLayoutParams());
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.show();
        handler.post(listener::onADOpened);
        handler.post(listener::onADExposure);
    }
}
