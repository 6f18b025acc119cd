/*
 * Robolectric tests of the ad placements on the splash and main screens. They share the
 * "com.ad.share.preference" prefs, where per-position show counts ("com.ad.preference." +
 * position) and "ad_day" hold the daily caps, and a local HttpServer that serves ad params. Each
 * test builds an activity, idles the main looper so posted work runs, and checks for an ad with
 * showsAd, which looks for a visible TextView reading "AD". Loading happens off the main thread,
 * so tests mix real sleeps with looper idling; @After stops any server.
 */
package com.torrebex.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.demo.kuky.thirdadpart.AdLoader;
import com.qq.e.comm.managers.GDTADManager;
import com.sun.net.httpserver.HttpServer;
import com.torrebex.videoeditor.ui.newui.NewMainActivity;
import com.torrebex.videoeditor.ui.newui.NewSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 ads and their use in J2 (splash) and J3 (main): placeholders, daily caps, params from the net. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences counts = app.getSharedPreferences("com.ad.share.preference", 0);
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads and rewrites it while the test thread
     * sets it; null makes the next request fail with 500.
     */
    private volatile String served;

    @Before
    public void grantAll() {
        // Granted before each test, so the screens run as if the user had already allowed them.
        StartTest.grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void splashShowsAdCountsExposureThenOpensMain() {
        NewSplashActivity splash = splash();
        assertTrue(showsAd(splash.findViewById(R.id.llt_banner)));
        assertEquals(View.GONE, splash.findViewById(R.id.splash_bottom).getVisibility());
        assertEquals(1, count("splash"));
        // Nothing is started right after setup, so the hand-over to main waits while the ad shows;
        // StartTest.nextActivity then picks it up.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(NewMainActivity.class.getName(), StartTest.nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void capShowsAtCountEqualToMaxNotAboveAndResetsOnNewDay() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // A stored count of 10 for today still shows the ad; 11 goes straight to main.
        counts.edit().putInt("ad_day", today).putInt("com.ad.preference.splash", 10).commit();
        assertTrue(showsAd(splash().findViewById(R.id.llt_banner)));

        counts.edit().putInt("com.ad.preference.splash", 11).commit();
        opensMainAtOnce(splash());

        // today % 365 + 1 is always another day (e.g. 365 gives 1, 40 gives 41), so the stale
        // count is dropped and this show counts as 1.
        counts.edit().putInt("ad_day", today % 365 + 1).commit();
        assertTrue(showsAd(splash().findViewById(R.id.llt_banner)));
        assertEquals(1, count("splash"));
    }

    @Test
    public void adbEnabledSplashOpensMainAtOnce() {
        // With ADB enabled the splash skips its ad and hands over at once.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        opensMainAtOnce(splash());
    }

    @Test
    public void mainHoldsBannerAndShowsInterstitialOnEveryThirdResult() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(showsAd(main.findViewById(R.id.banner_container)));
        assertEquals(1, count("main_banner2.0"));
        for (int result = 1; result <= 3; result++) {
            // Each pass opens another screen and returns a cancelled result to main; only the
            // third return may bring the interstitial.
            main.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            if (result < 3) {
                // Half a second of real time lets any background ad load post back before checking
                // that no dialog came up.
                Thread.sleep(500);
                ShadowLooper.idleMainLooper();
                assertNull(ShadowDialog.getLatestDialog());
            }
        }
        // Polls up to 50 times 100 ms, idling the looper each time, for the third result's dialog.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        assertTrue(showsAd(interstitial.getWindow().getDecorView()));
        assertEquals(1, count("main_insert2.0"));
    }

    @Test
    public void interstitialWithNoFillStopsWaitingForIt() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Field appId = GDTADManager.class.getDeclaredField("appId");
        appId.setAccessible(true);
        // Nulls GDTADManager's appId so the interstitial request cannot be filled; the finally
        // block restores it so later tests load ads again.
        appId.set(GDTADManager.getInstance(), null);
        try {
            for (int result = 1; result <= 3; result++) {
                main.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
                shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
        } finally {
            GDTADManager.getInstance().initWith(app, "YOUR_GDT_APP_ID");
        }
        // No live thread may still be inside AdLoader once the failed request is over.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.getClassName().startsWith(AdLoader.class.getName()));
            }
        }
    }

    @Test
    public void backOpensExitDialogWithNativeAdAndOkFinishes() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Both key events are sent, since back handling acts on the full press; the exit dialog
        // shows instead of finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(showsAd(exit.findViewById(R.id.flt_container)));
        assertEquals(1, count("quit_native2.0"));
        exit.findViewById(R.id.set_ok_btn).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void paramsAreFetchedWhenMissingUsedNextAndRefreshedWhenOld() throws Exception {
        // The "\A" delimiter reads the whole asset as one token. The first served params lack
        // "gdt_splash_unit", so the next splash runs without that ad.
        String asset = new Scanner(app.getAssets().open("ad_default.json"), "UTF-8").useDelimiter("\\A").next();
        served = asset.replace("gdt_splash_unit", "");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        server.createContext("/ad_params.json", exchange -> {
            // On null the handler answers 500 with an HTML body and stores that body in served,
            // which also tells the test loop below that the request came in.
            int status = served == null ? 500 : 200;
            if (served == null) {
                served = "<html>Internal Server Error</html>";
            }
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        File cache = new File(app.getFilesDir(), "ad_cache/ad_params.json");
        assertFalse(cache.exists());

        // No cache file yet, so this splash fetches; awaitCache waits for the write, and the
        // following splash must already use the new params.
        splash();
        awaitCache(cache, served);
        opensMainAtOnce(splash());

        // Ageing the file two hours makes it old enough to be fetched again.
        assertTrue(cache.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000));
        served = asset;
        splash();
        awaitCache(cache, asset);

        assertTrue(cache.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000));
        served = null;
        splash();
        // Waits up to 5 s for the failing request, then 500 ms more; the cache must still hold the
        // last good params.
        for (int i = 0; i < 50 && served == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        assertEquals(asset, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    /** A new splash, with the list of started activities emptied first. */
    private NewSplashActivity splash() {
        // Drains earlier start requests, so the next getNextStartedActivity reflects only what the
        // new splash starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return splash;
    }

    /** Main is started with no time passing on the main looper, and no ad is shown. */
    private static void opensMainAtOnce(NewSplashActivity splash) {
        assertFalse(showsAd(splash.findViewById(R.id.llt_banner)));
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private int count(String position) {
        // 0 when the position has never been shown.
        return counts.getInt("com.ad.preference." + position, 0);
    }

    private static void awaitCache(File cache, String text) throws Exception {
        // Polls for up to 10 s (100 tries, 100 ms apart).
        for (int i = 0; i < 100; i++) {
            if (cache.exists() && text.equals(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8))) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the cache file never got the served params");
    }

    /** Whether the view holds, somewhere below it, the visible stand-in ad (a block reading "AD"). */
    private static boolean showsAd(View view) {
        // A hidden view hides its whole subtree, even a child reading "AD".
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares the CharSequence, which may be styled text, by its characters.
        if (view instanceof TextView && "AD".contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsAd(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
