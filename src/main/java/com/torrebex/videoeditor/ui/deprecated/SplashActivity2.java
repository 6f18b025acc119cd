/*
 * An Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.torrebex.videoeditor.ui.deprecated;

import android.app.Activity;

public class SplashActivity2 extends Activity {
}
