/*
 * Runs the main screen: a two-page pager with a home and a user fragment kept in step with a
 * bottom navigation bar, plus a banner ad, a rate prompt, video capture and an exit dialog.
 * onCreate wires the pager and the navigation, starts the banner and counts the launch for the
 * rate prompt. One navigation item starts the camera through recordVideo, which stores the output
 * Uri in captureUri. That field survives recreation through the saved state, and onActivityResult
 * reads it back to scan the recorded file. Launch and result counters live in Preferences under
 * the key fields, so they persist across runs.
 */
package com.torrebex.videoeditor.ui.newui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.Toast
import com.torrebex.videoeditor.R
import com.torrebex.videoeditor.app.AppPaths
import com.torrebex.videoeditor.base.BaseUmengActivity
import com.torrebex.videoeditor.databinding.ActivityNewMainBinding
import com.torrebex.videoeditor.ffmpeg.VideoProcessor
import com.torrebex.videoeditor.ui.ExitDialogHelper
import com.torrebex.videoeditor.ui.ShareFileProvider
import com.torrebex.videoeditor.ui.newui.fragment.NewHomeFragment
import com.torrebex.videoeditor.ui.newui.fragment.NewUserFragment
import com.torrebex.videoeditor.util.Preferences
import com.demo.kuky.thirdadpart.AdLoader
import java.io.File

class NewMainActivity : BaseUmengActivity() {

    /**
     * Output Uri of the capture in progress. recordVideo writes it and onActivityResult reads it,
     * so it must outlive a recreation of this activity.
     */
    private var captureUri: Uri? = null
    /**
     * Preferences key counting activity results. Every third result shows an interstitial.
     */
    private val resumeSizeKey = "RESUME_SIZE"
    /**
     * Preferences key counting onCreate calls, which decides when the rate prompt appears.
     */
    private val launchSizeKey = "LAUNCH_SIZE"
    /**
     * Preferences key set to true once the user accepts the rate prompt, which stops the prompt
     * for good.
     */
    private val hasRatedKey = "HAS_RATED"
    /**
     * The layout is inflated and set as content on first access. The first binding use in
     * onCreate, after super.onCreate, is what puts the views on screen.
     */
    private val binding: ActivityNewMainBinding by lazy {
        DataBindingUtil.setContentView<ActivityNewMainBinding>(
            this,
            R.layout.activity_new_main
        )
    }
    /**
     * The adapter returns these same instances, so each page object is created once per activity
     * instance.
     */
    private val homeFragment = NewHomeFragment()
    private val userFragment = NewUserFragment()

    private val pagerAdapter = object :
        FragmentPagerAdapter(supportFragmentManager) {
        // Position 0 is home. Any other position, which given getCount can only be 1, is the user
        // page.
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> homeFragment
            else -> userFragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

        override fun getCount(): Int = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.mainPager.adapter = pagerAdapter
        // With two pages, a limit of 2 keeps both fragments attached while the other page is
        // shown.
        binding.mainPager.offscreenPageLimit = 2
        binding.bottomNav.isHorizontalScrollBarEnabled = false
        setupNavigation()
        AdLoader.showBanner(this, binding.bannerContainer, "main_banner2.0")
        showRateDialog()
    }

    private fun showRateDialog() {
        // Every onCreate bumps the count, including one after a rotation. A stored 2 becomes 3,
        // and if the user has not rated, the prompt shows. It can show again at 13 and 23, and
        // never after 23.
        val launchCount = Preferences.getInstance().getInt(launchSizeKey)
        val newLaunchCount = launchCount + 1
        Preferences.getInstance().putInt(launchSizeKey, newLaunchCount)
        val hasRated = Preferences.getInstance().getBoolean(hasRatedKey)
        if ((newLaunchCount == 3 || newLaunchCount == 13 || newLaunchCount == 23) && !hasRated) {
            AlertDialog.Builder(this)
                .setTitle(R.string.rate_dialog_hint)
                .setMessage(R.string.rate_dialog_text)
                .setPositiveButton(R.string.yes
                ) { dialog, _ ->
                    Preferences.getInstance().putBoolean(hasRatedKey, true)
                    // hasRated is stored before the store is opened, so the prompt stops even when
                    // no store app exists. In that case the catch only logs and shows a short
                    // toast.
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$packageName")
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        Toast.makeText(this, "未找到应用市场", Toast.LENGTH_SHORT).show()
                    }

                    dialog.dismiss()
                }
                .setNegativeButton(R.string.no
                ) { dialog, _ ->
                    Preferences.getInstance().putBoolean(hasRatedKey, false)
                    // Declining stores false above, so the prompt can return at the next
                    // threshold.
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    private fun setupNavigation() {
        binding.bottomNav.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    // This item does not switch pages. Returning false keeps it from becoming the
                    // selected item while the camera opens.
                    R.id.i_ept -> {
                        recordVideo()
                        return false
                    }
                    R.id.i_home -> binding.mainPager.setCurrentItem(0, true)
                    R.id.i_user -> binding.mainPager.setCurrentItem(1, true)
                }
                return true
            }
        })
        binding.mainPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the bar in step with swipes. Assigning selectedItemId runs the item listener
            // above, which asks the pager for the page it is already on.
            override fun onPageSelected(position: Int) {
                binding.bottomNav.selectedItemId = when (position) {
                    1 -> R.id.i_user
                    else -> R.id.i_home
                }
            }
        })
    }

    private fun recordVideo() {
        // The file name is the current time in milliseconds plus .mp4, joined straight onto
        // recordDir, so recordDir is expected to end with a separator.
        val file = File("${AppPaths.recordDir}${System.currentTimeMillis()}.mp4")
        captureUri = ShareFileProvider.getUriForFile(this,
            "com.torrebex.videoeditor.share.fileProvider",
            file)
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        // 0xff01 is the request code that onActivityResult matches to recognise this capture.
        startActivityForResult(intent, 0xff01)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Counts every result, whatever the request code or outcome. A stored 5 becomes 6, and 6 %
        // 3 == 0 shows the interstitial.
        val resultCount = Preferences.getInstance().getInt(resumeSizeKey)
        val newResultCount = resultCount + 1
        Preferences.getInstance().putInt(resumeSizeKey, newResultCount)
        if (newResultCount % 3 == 0) {
            AdLoader.showInterstitial(this, "main_insert2.0")
        }
        if (requestCode == 0xff01) {
            // Only a successful capture is scanned: the file in recordDir behind the output Uri of recordVideo.
            if (resultCode == Activity.RESULT_OK) {
                VideoProcessor.getInstance()
                    .scanFile(AppPaths.recordDir + captureUri?.lastPathSegment)
            }
        }
    }

    // The camera may record while this activity is recreated; the output Uri is kept for its result.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("captureUri", captureUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Puts back the Uri saved in onSaveInstanceState, so a result delivered after recreation
        // still finds the file.
        captureUri = savedInstanceState.getParcelable("captureUri")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key opens the exit dialog and skips the default handling. Every other key goes
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitDialogHelper.show(this)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
