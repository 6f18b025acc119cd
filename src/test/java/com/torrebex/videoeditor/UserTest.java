/*
 * Checks the app's flows outside the video tools under Robolectric: storage prompts from the home
 * tiles and user page, the permission helper's outcomes, the works list and renaming, agreement
 * links, badge counters kept in a file, camera recording, the rate and exit dialogs, the older
 * loading flow, the privacy screen and the crash handler. Each test starts from empty preferences:
 * freshPreferences resets the Preferences singleton by reflection and points external storage at
 * AppPaths.sdCardRoot. Permission prompts show up as started intents. answer() grants the accepted
 * permissions in the shadow package manager. It then delivers the reply the platform would, so
 * follow-up checks agree with the answer.
 */
package com.torrebex.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.entity.Badge;
import com.torrebex.videoeditor.extension.PermissionRequest;
import com.torrebex.videoeditor.extension.PermissionsKt;
import com.torrebex.videoeditor.ui.ManageVideosActivity;
import com.torrebex.videoeditor.ui.RotateActivity;
import com.torrebex.videoeditor.ui.SelectVideosActivity;
import com.torrebex.videoeditor.ui.ShowPrivacyActivity;
import com.torrebex.videoeditor.ui.deprecated.HomeActivity;
import com.torrebex.videoeditor.ui.deprecated.LoadingActivity;
import com.torrebex.videoeditor.ui.deprecated.MainActivity;
import com.torrebex.videoeditor.ui.newui.NewMainActivity;
import com.torrebex.videoeditor.ui.newui.NewSplashActivity;
import com.torrebex.videoeditor.util.CrashHandler;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import static com.torrebex.videoeditor.StartTest.grant;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Permissions, the user page, my works, badges, recording, the rate and exit dialogs, the privacy
 * screen, the older LoadingActivity flow and the crash log (J2's permission parts, J3, J10, J12-J14, J16, J17).
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The Robolectric application of the running test, used for its package manager, assets and
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh install: Preferences (a process-wide singleton) reads this test's own, empty preferences. */
    @Before
    public void freshPreferences() throws Exception {
        // Preferences keeps its instance in a static field; clearing it makes init build a new
        // one, instead of reusing the instance an earlier test filled.
        Field field = Preferences.class.getDeclaredField("preferences");
        field.setAccessible(true);
        field.set(null, null);
        Preferences.init(app);
        // AppPaths (fixed at class load) and the FileProvider's external root name one storage
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppPaths.sdCardRoot));
        TestMedia.install();
    }

    @Test
    public void homeTileAsksForStorageThenOpensPickerOnceGranted() {
        // the splash's prompt was denied once, so Android offers the prompt again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) main.findViewById(R.id.video_action_list)).getChildAt(3).performClick();
        // A tile needing storage first shows this explanation dialog instead of the system prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("缺少外部存储权限, 无法使用该功能, 是否同意相关权限?", shadowOf(dialog).getMessage());
        // The positive button leads to the system prompt, which Robolectric records as a started
        // intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        // Both storage permissions are asked in one prompt, READ first.
        assertArrayEquals(new String[]{READ, WRITE},
                prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // With both granted, the tile's pending action runs and opens the picker.
        answer(main, prompt, READ, WRITE);
        Intent tool = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectVideosActivity.class.getName(), tool.getComponent().getClassName());
        // Tile 3 passes its position as the picker's type.
        assertEquals(3, tool.getIntExtra("type", -1));
    }

    @Test
    public void permissionRequestSplitsGrantedDeniedAndNeverAskAgain() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // CallbackRegistry.callbacks holds the callbacks waiting for a prompt's answer; its size
        // shows whether one was left behind.
        Field registry = Class.forName("com.torrebex.videoeditor.extension.CallbackRegistry").getDeclaredField("callbacks");
        registry.setAccessible(true);
        Map<?, ?> waiting = (Map<?, ?>) registry.get(null);
        int before = waiting.size();
        grant(Manifest.permission.CAMERA);
        // Already granted: onGranted runs at once, no prompt starts, and nothing is added to the
        // registry.
        request(activity, calls, Manifest.permission.CAMERA);
        assertEquals(Arrays.asList("granted"), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, waiting.size());

        calls.clear();
        // READ_CONTACTS was denied once before (Android offers the prompt again), the others never asked:
        // one prompt for all, answered once
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // Three permissions at once: READ_CONTACTS has a rationale, and the other two have never
        // been asked.
        request(activity, calls, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALENDAR);
        // Nothing is reported before the prompt is answered.
        assertEquals(Arrays.asList(), calls);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        // One prompt carries all three names, and no second prompt is started.
        assertEquals(3, prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).length);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only RECORD_AUDIO is granted. READ_CALENDAR is denied with no rationale, which counts as
        // never ask again. READ_CONTACTS is denied with a rationale, a plain denial that goes
        // unreported because never-ask-again wins.
        answer(activity, prompt, Manifest.permission.RECORD_AUDIO);
        // One outcome a request: never-ask-again before a plain denial.
        assertEquals(Arrays.asList("never " + Arrays.asList(Manifest.permission.READ_CALENDAR)), calls);

        calls.clear();
        request(activity, calls, Manifest.permission.READ_CONTACTS);
        // Denied alone while its rationale is still offered, READ_CONTACTS is reported as a plain
        // denial.
        answer(activity, shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("denied " + Arrays.asList(Manifest.permission.READ_CONTACTS)), calls);

        // an interrupted prompt answers with empty arrays: nothing was granted
        calls.clear();
        request(activity, calls, Manifest.permission.READ_CONTACTS);
        // A cancelled result with no data carries no names or results, so no callback runs.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void storageDialogPromptsFirstAndOpensSettingsOnlyAfterDontAskAgain() {
        // No rationale is set, so this is the first request for storage.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) main.findViewById(R.id.video_action_list)).getChildAt(3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertArrayEquals(new String[]{READ, WRITE}, prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Both denied and no rationale offered afterwards: the request counts as never ask again,
        // and the app details settings screen opens.
        answer(main, prompt);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.i_user);
        ShadowLooper.idleMainLooper();
        ((RecyclerView) main.findViewById(R.id.user_page_list)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // This later request still starts the system prompt, not the settings screen.
        prompt = shadowOf(main).getNextStartedActivity();
        assertArrayEquals(new String[]{READ, WRITE}, prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    @Test
    public void myWorksListsOnlyOwnVideosAndRenames() throws Exception {
        // A work in the cut folder, which the list should show.
        File own = TestMedia.video(new File(AppPaths.cutDir, "clip1.mp4"), 1, 160, 120, false);
        // A video elsewhere on storage, which the list must leave out.
        TestMedia.video(new File(Environment.getExternalStorageDirectory(), "Movies/other.mp4"), 1, 160, 120, false);
        grant(READ, WRITE);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.i_user);
        ShadowLooper.idleMainLooper();
        ((RecyclerView) main.findViewById(R.id.user_page_list)).getChildAt(1).performClick();
        ManageVideosActivity works = Robolectric.buildActivity(ManageVideosActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = works.findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            SecondInputTest.tick();
        }
        // Only the video in the app's own folder is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("clip1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // A long press opens the rename dialog.
        list.getChildAt(0).performLongClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("holiday");
        rename.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // The file is renamed on disk, keeping .mp4, and the row's title follows.
        assertFalse(own.exists());
        assertTrue(new File(AppPaths.cutDir, "holiday.mp4").isFile());
        assertEquals("holiday", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // a name another work already has leaves both files as they were
        FileUtils.writeFile(AppPaths.cutDir + "keep.mp4", "abc");
        list.getChildAt(0).performLongClick();
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("keep");
        rename.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // keep.mp4 still has its three bytes, the work keeps its name, and the title is unchanged.
        assertEquals(3, new File(AppPaths.cutDir, "keep.mp4").length());
        assertTrue(new File(AppPaths.cutDir, "holiday.mp4").isFile());
        assertEquals("holiday", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void userPageToastsMissingAppsAndOpensAgreementLinks() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.i_user);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_user_terms).performClick();
        // The agreement links open the URLs given by AppStrings.PrivacyUrls.
        assertEquals(Uri.parse(AppStrings.PrivacyUrls.INSTANCE.userTerms()), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.tv_privacy).performClick();
        assertEquals(Uri.parse(AppStrings.PrivacyUrls.INSTANCE.privacy()), shadowOf(main).getNextStartedActivity().getData());

        // With activity checking on, starting an intent that no known activity can handle throws,
        // which is how an app that isn't installed looks.
        shadowOf(app).checkActivities(true); // neither Douyin nor Kuaishou is installed
        RecyclerView items = main.findViewById(R.id.user_page_list);
        // Rows 2 and 3 try to open other apps and show a toast when that fails.
        items.getChildAt(2).performClick();
        assertEquals("没有安装抖音APP", toastText());
        items.getChildAt(3).performClick();
        assertEquals("没有安装快手APP", toastText());
    }

    @Test
    public void badgeCountsSurviveWipedPreferencesThroughTheFile() {
        // The splash later in this test needs all of these granted.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, READ, WRITE);
        Preferences.getInstance().putInt("cut_badge_count", 4);
        // Runs the main screen's whole lifecycle to destroy, so the counters are written to the
        // badge file on the way.
        Robolectric.buildActivity(NewMainActivity.class).setup().pause().stop().destroy();
        wipePreferences();
        // The splash restores the counters from the file into the wiped preferences.
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(4, Preferences.getInstance().getInt("cut_badge_count"));
    }

    @Test
    public void badgeRoundTripKeepsEveryToolCounter() {
        String[] keys = {"cut_badge_count", "crop_badge_count", "compose_badge_count", "rotate_badge_count",
                "sticker_badge_count", "add_sound_badge_count", "speed_badge_count", "picture_badge_count",
                "mixing_badge_count", "delogo_badge_count", "gif_badge_count"};
        // Values 1 to 11 differ, so a key that lands on the wrong counter fails.
        for (int i = 0; i < keys.length; i++) {
            Preferences.getInstance().putInt(keys[i], i + 1);
        }
        // Writes the current counters to badgeCountFile.
        new Badge().saveSpToFile();
        wipePreferences();
        // Reads the file back and writes the counters into the wiped preferences.
        Badge.fromJson(FileUtils.readFile(new File(AppPaths.badgeCountFile))).updateJsonToSp();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], i + 1, Preferences.getInstance().getInt(keys[i]));
        }
        // An empty string gives no Badge.
        assertNull(Badge.fromJson(""));
    }

    @Test
    public void recordHandsCameraProviderUriAndScansTheFile() {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.i_ept);
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        // the screen is recreated (say, rotated) while the camera records
        NewMainActivity main = controller.recreate().get();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content URI from the app's FileProvider rather than a file path.
        assertEquals("content://com.torrebex.videoeditor.share.fileProvider", output.getScheme() + "://" + output.getAuthority());
        // the camera writes its recording where the provider's root "external" (res/xml/file_paths.xml) maps
        FileUtils.writeFile(Environment.getExternalStorageDirectory() + output.getPath().substring("/external".length()), "abc");
        // The recorded file is announced with a media scanner broadcast, the last one sent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File recorded = new File(scan.getData().getPath());
        // The scanned file is the three bytes written above, inside recordDir.
        assertEquals(3, recorded.length());
        assertEquals(new File(AppPaths.recordDir), recorded.getParentFile());

        // The older home screen records through its tile 1 and reports the saved path in a toast.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) home.get().findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        camera = shadowOf(home.get()).getNextStartedActivity();
        output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result goes to the recreated screen; the toast's path ends with the URI's last
        // segment.
        shadowOf(home.recreate().get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("视频录制成功 --> path = " + AppPaths.recordDir + output.getLastPathSegment(), toastText());
    }

    @Test
    public void rateDialogOnThirdLaunchAndBackOpensExit() {
        NewMainActivity main = null;
        // The dialog is never reset in this loop, so none appears on the first two launches and it
        // shows on the third.
        for (int launch = 1; launch <= 3; launch++) {
            main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            assertEquals(launch == 3, ShadowDialog.getLatestDialog() != null);
        }
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(main).getNextStartedActivity().getData());

        // Back opens the exit dialog, with its set_ok_btn, instead of finishing the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.set_ok_btn) != null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void rateDialogOn13thAnd23rdLaunchUntilRated() {
        // Each setup below counts as launch n, with LAUNCH_SIZE set to n - 1 first. The dialog
        // shows on 13 and 23 only. Declining on 13 still allows 23. Rating on 23 stops it, so a
        // later 13 shows nothing.
        int[] launches = {4, 13, 14, 23, 24, 13};
        for (int i = 0; i < launches.length; i++) {
            Preferences.getInstance().putInt("LAUNCH_SIZE", launches[i] - 1);
            // Clears the previous launch's dialog, so rate is null unless this launch showed one.
            ShadowDialog.reset();
            Robolectric.buildActivity(NewMainActivity.class).setup();
            Dialog rate = ShadowDialog.getLatestDialog();
            assertEquals("launch " + launches[i], i == 1 || i == 3, rate != null);
            if (rate != null) {
                ((android.support.v7.app.AlertDialog) rate).getButton(i == 1 ? DialogInterface.BUTTON_NEGATIVE
                        : DialogInterface.BUTTON_POSITIVE).performClick(); // "no" on the 13th, rated on the 23rd
            }
        }
    }

    @Test
    public void loadingFlowReachesToolPicker() throws Exception {
        TestMedia.video(new File(Environment.getExternalStorageDirectory(), "Movies/trip.mp4"), 1, 160, 120, false);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent prompt = shadowOf(loading.get()).getNextStartedActivity();
        // This older flow asks in the other order, WRITE first.
        assertArrayEquals(new String[]{WRITE, READ}, prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        answer(loading.get(), prompt, READ, WRITE);
        // Once both are granted, the loading screen finishes and starts HomeActivity.
        assertTrue(loading.get().isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(loading.get()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView tiles = home.findViewById(R.id.recycler_view);
        // The older home screen has 6 tiles; tile 0 opens the tool list with 10 tiles.
        assertEquals(6, tiles.getAdapter().getItemCount());
        tiles.getChildAt(0).performClick();
        MainActivity tools = Robolectric.buildActivity(MainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        tiles = tools.findViewById(R.id.recycler_view);
        assertEquals(10, tiles.getAdapter().getItemCount());
        // Tool tile 3 leads through the picker to RotateActivity.
        tiles.getChildAt(3).performClick();
        SelectVideosActivity picker = Robolectric.buildActivity(SelectVideosActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup().get();
        RecyclerView videos = picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && videos.getChildCount() == 0; i++) {
            SecondInputTest.tick();
        }
        videos.getChildAt(0).performClick();
        assertEquals(RotateActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyScreenLoadsEachText() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each link opens ShowPrivacyActivity, which loads the matching bundled text into its
        // WebView.
        for (int link : new int[]{R.id.tv_privacy, R.id.tv_user_terms}) {
            home.findViewById(link).performClick();
            ShowPrivacyActivity privacy = Robolectric.buildActivity(ShowPrivacyActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertEquals(link == R.id.tv_privacy ? "file:///android_asset/privacy.txt"
                    : "file:///android_asset/userterms_md.txt", url);
            // The loaded asset exists and is not empty.
            assertTrue(app.getAssets().open(url.substring("file:///android_asset/".length())).available() > 0);
        }
        home.findViewById(R.id.tv_feedback).performClick();
        // The feedback link shows a dialog with this title.
        assertEquals("联系我们", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void uncaughtExceptionLandsInTheDailyLogAndGoesOn() throws Exception {
        // as AppApplication installs it, over the handler that ends the process
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The handler set first records what it receives and becomes the one CrashHandler hands on
        // to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // CrashHandler is built while the recording handler is the default; handedOn shows that it
        // passes the throwable on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("camera gone");
        });
        thread.start();
        // join waits for the handler to finish before the log is read.
        thread.join();
        // The log file is named by the current day in yyyy-MM-dd, inside projectDir.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertTrue(FileUtils.readFile(new File(AppPaths.projectDir + day + "_log.txt"))
                .contains("CrashHandler --> error = camera gone"));
        assertEquals("camera gone", handedOn.get(0).getMessage());
        // Puts back the handler that was there before the test.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    private static void request(FragmentActivity activity, List<String> calls, String... permissions) {
        // Builds one request whose three callbacks each append their outcome and permission list
        // to calls.
        PermissionsKt.requestPermissionsOf(activity, (PermissionRequest r) -> {
            r.request(Arrays.asList(permissions));
            r.onGranted(() -> {
                calls.add("granted");
                return Unit.INSTANCE;
            });
            r.onDenied(list -> {
                calls.add("denied " + list);
                return Unit.INSTANCE;
            });
            r.onForeverDenied(list -> {
                calls.add("never " + list);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        // Runs whatever the request posted, such as starting the prompt.
        ShadowLooper.idleMainLooper();
    }

    /** The host's permission prompt: grants the given permissions, denies the rest. */
    private static void answer(Activity activity, Intent prompt, String... granted) {
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // results runs parallel to names, one PERMISSION_GRANTED or PERMISSION_DENIED each, in the
        // prompt's order.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = Arrays.asList(granted).contains(names[i]) ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
        }
        // Granted in the shadow package manager first, so self-permission checks made while the
        // result is handled agree with it.
        grant(granted);
        // Delivers the names and results as the platform's reply to that prompt.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowLooper.idleMainLooper();
    }

    private static CharSequence toastText() {
        // Expects a toast to exist; the text comes from its custom layout's tv_message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText();
    }

    private void wipePreferences() {
        // commit clears the default shared preferences at once, before the next step reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }
}
