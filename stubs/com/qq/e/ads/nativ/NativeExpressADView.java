/*
 * Stand-in for com.qq.e.ads.nativ.NativeExpressADView (Tencent GDT ads SDK, not served): one loaded
 * native express ad, a view holding a placeholder; render() reports render success, then exposure.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdPlaceholder;

/**
 * Unlike the SDK's view, this stub's bound data is fixed and render() draws no creative, only
 * posting success and exposure; the media listener it is given is stored but never called.
 */
public class NativeExpressADView extends FrameLayout {
    private static final int DEFAULT_HEIGHT_DP = 150;

    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeExpressMediaListener mediaListener;
    private final AdData boundData = new AdData() {
        @Override
        public String getTitle() {
            return "AD";
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public int getAdPatternType() {
            return 1;
        }

        @Override
        public <T> T getProperty(Class<T> type) {
            return null;
        }
    };

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        addView(AdPlaceholder.view(context, size.height > 0 ? size.height : DEFAULT_HEIGHT_DP));
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public AdData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void render() {
        handler.post(() -> listener.onRenderSuccess(this));
        handler.post(() -> listener.onADExposure(this));
    }

    /** Drops any event still pending for this ad. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
