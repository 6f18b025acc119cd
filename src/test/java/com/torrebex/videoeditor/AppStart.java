/*
 * Runs the app start under Robolectric and records each screen rather than asserting on it. The
 * launcher activity named by the manifest is built, a showing permission dialog is accepted and
 * the request answered with all permissions granted, then the splash's hand-over intent builds the
 * main screen and the bottom bar switches to the user page. show draws each screen into a PNG
 * under target/screens and prints its visible texts; the shot counter numbers the files in visit
 * order. NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.torrebex.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on its host, Robolectric, as Android would: AppApplication, then the manifest's
 * launcher activity, the permission prompt answered "allow", the splash, then the main screen and
 * its user page. Each screen reached is saved as target/screens/NN_name.png and its texts printed.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Incremented before each save, so the first file is 01.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent names the class, which is loaded by name so the run follows whatever
        // the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is taken as the prompt; without one the flow goes straight
        // on to the splash.
        if (prompt != null && prompt.isShowing()) {
            show("permissions", prompt.getWindow().getDecorView());
            prompt.findViewById(R.id.grant_permissions).performClick();
            ShadowLooper.idleMainLooper();
            // The button's click leads to a runtime permission request, answered here.
            allowRequestedPermissions(splash);
        }
        show("splash", splash.getWindow().getDecorView());
        // Advances the looper clock instead of waiting in real time, so a delayed hand-over comes
        // within 30 simulated seconds.
        Intent next = waitForNextActivity(splash);
        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ShadowLooper.idleMainLooper();
        show("main_home", main.getWindow().getDecorView());
        BottomNavigationView bottomNav = main.findViewById(R.id.bottom_nav);
        // Selecting the item runs the same listener as a tap, switching main to the user page.
        bottomNav.setSelectedItemId(R.id.i_user);
        ShadowLooper.idleMainLooper();
        show("main_user", main.getWindow().getDecorView());
    }

    /** The host's permission prompt: every permission the app asks for is granted. */
    private static void allowRequestedPermissions(Activity activity) {
        // The permission request shows up as a started intent carrying the requested names in its
        // extras.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Granted in the application shadow too, so later permission checks pass.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(names);
        int[] results = new int[names.length];
        // One PERMISSION_GRANTED result per requested name, in the same order.
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
    }

    private static Intent waitForNextActivity(Activity activity) {
        for (int second = 0; second < 30; second++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        throw new AssertionError("the splash never handed over");
    }

    private void show(String name, View root) throws Exception {
        // createBitmap rejects a zero width or height, so a view never laid out still gives a 1×1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // e.g. the third screen "main_home" becomes 03_main_home.png, relative to the working
        // directory.
        File file = new File(dir, String.format("%02d_%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + file + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden subtrees are skipped; visible texts are gathered depth-first, one indented line
        // each, skipping empty ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
