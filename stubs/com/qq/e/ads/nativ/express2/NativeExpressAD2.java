/*
 * Stand-in for com.qq.e.ads.nativ.express2.NativeExpressAD2 (Tencent GDT ads SDK, not served): loads
 * placeholder NativeExpressADData2 and reports them to the listener.
 */
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD2 {
    private static final int DEFAULT_HEIGHT_DP = 150;

    private final Context context;
    private final String posId;
    private final AdLoadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int heightDp = DEFAULT_HEIGHT_DP;

    public NativeExpressAD2(Context context, String posId, AdLoadListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Size in dp; the placeholder is always full width, and a height of 0 or less (e.g. WRAP_CONTENT)
     * keeps the default.
     */
    public void setAdSize(int width, int height) {
        heightDp = height > 0 ? height : DEFAULT_HEIGHT_DP;
    }

    public void loadAd(int count) {
        if (!AdPlaceholder.fills(posId)) {
            handler.post(() -> listener.onNoAD(AdPlaceholder.noFill()));
            return;
        }
        handler.post(() -> {
            List<NativeExpressADData2> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeExpressADData2(AdPlaceholder.view(context, heightDp)));
            }
            listener.onLoadSuccess(ads);
        });
    }

    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError error);
    }
}
