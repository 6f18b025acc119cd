/*
 * Checks app start-up under Robolectric: the folders the application creates, the agreement URLs
 * it reads from the url_configs.json asset, what happens when that asset cannot be read, and the
 * splash screen's permission handling. The splash tests grant permissions through the application
 * shadow, build NewSplashActivity, idle the main looper, and then read either its permission
 * dialog or the activity it starts. grant and nextActivity are shared with SecondInputTest, which
 * uses them to get past the splash.
 */
package com.torrebex.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torrebex.videoeditor.app.AppApplication;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.ui.newui.NewMainActivity;
import com.torrebex.videoeditor.ui.newui.NewSplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and J2 splash: folders, agreement URLs, the permission prompt and the hand-over to main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationMakesFoldersAndReadsAgreementUrls() throws Exception {
        // Each folder must already exist as a directory once the application has been created for
        // the test.
        for (String dir : Arrays.asList(AppPaths.tempDir, AppPaths.cutDir, AppPaths.gifDir, AppPaths.recordDir,
                AppPaths.defaultStickersDir)) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // The \A delimiter makes Scanner return the whole asset as a single token.
        JSONObject urls = new JSONObject(new java.util.Scanner(
                RuntimeEnvironment.getApplication().getAssets().open("url_configs.json"), "UTF-8")
                .useDelimiter("\\A").next());
        assertEquals(urls.getString("privacy_url"), AppStrings.PrivacyUrls.INSTANCE.privacy());
        assertEquals(urls.getString("user_agreement_url"), AppStrings.INSTANCE.getUserAgreementUrl());
    }

    @Test
    public void unreadableUrlConfigLeavesUrlsUnset() {
        // Both URLs are blanked first so a value left from an earlier load cannot make the check
        // pass.
        AppStrings.INSTANCE.setPrivacyUrl("");
        AppStrings.INSTANCE.setUserAgreementUrl("");
        // An anonymous AppApplication whose getResources returns the system resources, which do
        // not carry the app's url_configs.json, so its onCreate cannot read the config.
        new AppApplication() {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }

            { attachBaseContext(RuntimeEnvironment.getApplication()); }
        }.onCreate();
        // The URLs stay empty and onCreate returns without throwing.
        assertEquals("", AppStrings.INSTANCE.getPrivacyUrl());
        assertEquals("", AppStrings.PrivacyUrls.INSTANCE.userTerms());
    }

    @Test
    public void splashWithEverythingGrantedCopiesStickersAndOpensMain() {
        // The same full list that SecondInputTest grants in setUp.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // No dialog at all when nothing is missing.
        assertNull(ShadowDialog.getLatestDialog());
        // The splash has copied the default stickers into their folder.
        assertTrue(new File(AppPaths.defaultStickersDir).list().length > 0);
        assertEquals(NewMainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void splashAsksOnlyForWhatIsMissingThenOpensMainOnce() {
        // Only the two location permissions are left ungranted.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.permission_list);
        // The two missing location permissions appear as a single row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("位置", ((TextView) list.getChildAt(0).findViewById(R.id.permission_title)).getText());

        // Granting from the dialog starts the system permission request, recorded as an intent
        // carrying the requested names.
        dialog.findViewById(R.id.grant_permissions).performClick();
        ShadowLooper.idleMainLooper();
        Intent prompt = shadowOf(splash).getNextStartedActivity();
        String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Sorting makes the comparison independent of request order; COARSE sorts before FINE.
        Arrays.sort(asked);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // One denied, the other denied with "don't ask again".
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        // Both requests come back denied, and main must still open.
        shadowOf(splash).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        assertEquals(NewMainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
        // Another 30 s of looper time must start nothing further, so main is opened exactly once.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The splash stores 1 under this key in this preferences file.
        assertEquals(1, splash.getSharedPreferences("com.ad.share.preference", 0).getInt("com.ad.preference.splash", 0));
    }

    static void grant(String... permissions) {
        // Granting on the application shadow makes the permissions visible to every activity in
        // the test.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The next activity the given one starts, waiting up to 30 s of the main looper's time. */
    static Intent nextActivity(Activity activity) {
        // Checks once per looper second for up to 30 seconds; each call consumes the intent it
        // returns, so intents without a component are skipped and lost.
        for (int second = 0; second < 30; second++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        throw new AssertionError("no activity was started");
    }
}
