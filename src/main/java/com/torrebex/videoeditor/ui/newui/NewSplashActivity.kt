/*
 * Runs the launch screen. It goes full screen, resets daily ad counts, asks for runtime
 * permissions where the platform needs them, prepares work folders and bundled stickers, shows a
 * splash ad and then opens NewMainActivity. Before API M it goes straight to prepareData and
 * showSplashAd. From M on, requestPermissions first offers the missing permission groups through
 * PermissionRequestDialog, and there prepareData runs only once WRITE_EXTERNAL_STORAGE is granted.
 * Every permission outcome still leads to showSplashAd, and the ad callbacks choose the delay of
 * goToMainDelayed, which starts the main screen and finishes this one.
 */
package com.torrebex.videoeditor.ui.newui

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import com.torrebex.videoeditor.R
import com.torrebex.videoeditor.app.AppPaths
import com.torrebex.videoeditor.base.BaseUmengActivity
import com.torrebex.videoeditor.databinding.ActivityNewSplashBinding
import com.torrebex.videoeditor.entity.Badge
import com.torrebex.videoeditor.entity.PermissionItem
import com.torrebex.videoeditor.extension.requestPermissions
import com.torrebex.videoeditor.util.AssetUtils
import com.torrebex.videoeditor.util.FileUtils
import com.torrebex.videoeditor.util.Preferences
import com.demo.kuky.thirdadpart.AdEventCallback
import com.demo.kuky.thirdadpart.AdLoader
import com.demo.kuky.thirdadpart.AdParamUtils
import java.io.File

class NewSplashActivity : BaseUmengActivity() {
    private lateinit var binding: ActivityNewSplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
                DataBindingUtil.setContentView(this, R.layout.activity_new_splash)
        // These flags lay the content out behind the status and navigation bars, and the two
        // transparent colours below let the splash show through them.
        window.decorView
                .systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        window.navigationBarColor = Color.TRANSPARENT
        window.statusBarColor = Color.TRANSPARENT
        supportActionBar?.hide()
        // Passes the placement names used here and in NewMainActivity, so the main screen's banner
        // and interstitial counts are reset along with the splash ones.
        AdParamUtils.resetDailyCounts(
                this,
                "splash",
                "quit_native",
                "quit_native2.0",
                "main_banner2.0",
                "main_insert2.0")
        AdParamUtils.fetchAdParamsIfMissing(this)
        // Before M, permissions are granted at install, so no request is made and the app moves on
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions()
        } else {
            prepareData()
            showSplashAd()
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun requestPermissions() {
        // Only groups with a missing permission are listed. The location and storage groups are
        // added when either of their two permissions is missing, and they then ask for both.
        val permissionList = arrayListOf<PermissionItem>()
        // 获取设备信息
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            permissionList.add(
                    PermissionItem(
                            "设备信息",
                            "判断设备信息，保障手机安全",
                            mutableListOf(Manifest.permission.READ_PHONE_STATE)
                    )
            )
        }
        // 获取位置信息
        if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !hasPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionList.add(
                    PermissionItem(
                            "位置",
                            "为您提供当前位置网络环境的保护",
                            mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    )
            )
        }
        // 存储文件
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !hasPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionList.add(
                    PermissionItem(
                            "存储",
                            "读取图片视频, 存储处理后的视频",
                            mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    )
            )
        }
        // An empty list means storage is already writable, so data is prepared before the ad.
        if (permissionList.isEmpty()) {
            prepareData()
            showSplashAd()
        } else {
            val dialog = PermissionRequestDialog.newInstance(permissionList, false)
            dialog.listener = object : PermissionDialogListener {
                // Closing the dialog without a request still moves on to the ad. The folders are
                // made only if storage was granted earlier.
                override fun onClose() {
                    if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        prepareData()
                    }
                    showSplashAd()
                }
            }
            dialog.resultListener = object : PermissionResultListener {
                override fun onPermissionsResult(permissions: List<String>) {
                    // Asks the system for the permissions the dialog hands back. The outcomes
                    // below differ only in whether storage must be checked before prepareData.
                    requestPermissions(this@NewSplashActivity) {
                        request(permissions)
                        onGranted {
                            prepareData()
                            showSplashAd()
                        }
                        onDenied {
                            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                prepareData()
                            }
                            showSplashAd()
                        }
                        onForeverDenied {
                            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                prepareData()
                            }
                            showSplashAd()
                        }
                    }
                }
            }
            dialog.show(supportFragmentManager, "permission")
        }
    }

    /**
     * True only for PERMISSION_GRANTED. It checks one permission at a time, so callers test each
     * member of a group.
     */
    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
                this,
                permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun showSplashAd() {
        AdLoader.showSplash(
                this,
                binding.lltBanner,
                binding.skipView,
                "splash",
                object : AdEventCallback {
                    // The bottom part of the splash is hidden while the ad shows.
                    override fun onAdShow() {
                        binding.splashBottom.visibility = View.GONE
                    }

                    override fun onAdClosed() {
                        goToMainDelayed()
                    }

                    // A finished or timed-out ad waits the default 2000 ms and brings the bottom
                    // part back for that wait. A closed ad waits the same time without it.
                    override fun onAdFinished() {
                        goToMainDelayed()
                        binding.splashBottom.visibility = View.VISIBLE
                    }

                    // A failed ad leaves nothing to show, so navigation is posted with no delay.
                    override fun onAdFailed() {
                        goToMainDelayed(0)
                    }

                    override fun onAdTimeout() {
                        goToMainDelayed()
                        binding.splashBottom.visibility = View.VISIBLE
                    }
                }
        )
    }

    /**
     * Handler() binds to the looper of the calling thread. finish() after startActivity takes the
     * splash off the back stack, so back from the main screen does not return here.
     */
    private fun goToMainDelayed(delay: Long = 2000) {
        Handler().postDelayed({
            startActivity(Intent(this, NewMainActivity::class.java))
            finish()
        }, delay)
    }

    /**
     * Folders are created first, then the badge file is read.
     */
    private fun prepareData() {
        prepareWorkDirs()
        loadBadge()
    }

    private fun loadBadge() {
        // Nothing happens without the badge file. A parse that yields null is skipped by the safe
        // call.
        if (FileUtils.exists(AppPaths.badgeCountFile)) {
            val badge =
                    Badge.fromJson(FileUtils.readFile(File(AppPaths.badgeCountFile)))
            badge?.updateJsonToSp()
        }
    }

    /**
     * Creates each work folder under AppPaths. defaultStickersDir must exist before the asset copy
     * below writes into it.
     */
    private fun prepareWorkDirs() {
        FileUtils.createDirectory(AppPaths.projectDir)
        FileUtils.createDirectory(AppPaths.pictureThumbDir)
        FileUtils.createDirectory(AppPaths.tempDir)
        FileUtils.createDirectory(AppPaths.cutDir)
        FileUtils.createDirectory(AppPaths.composeDir)
        FileUtils.createDirectory(AppPaths.mixingDir)
        FileUtils.createDirectory(AppPaths.pictureDir)
        FileUtils.createDirectory(AppPaths.cropDir)
        FileUtils.createDirectory(AppPaths.rotateDir)
        FileUtils.createDirectory(AppPaths.delogoDir)
        FileUtils.createDirectory(AppPaths.speedDir)
        FileUtils.createDirectory(AppPaths.gifDir)
        FileUtils.createDirectory(AppPaths.addSoundDir)
        FileUtils.createDirectory(AppPaths.stickerDir)
        FileUtils.createDirectory(AppPaths.recordDir)
        FileUtils.createDirectory(AppPaths.defaultStickersDir)
        // isFirstCopy defaults to true, so only the first run copies the stick assets. The flag is
        // cleared after the copy, so later runs skip it.
        if (Preferences.getInstance()
                        .getBoolean("isFirstCopy", true)
        ) {
            AssetUtils.copyAssets(this,
                    "stick",
                    AppPaths.defaultStickersDir)
            Preferences.getInstance()
                    .putBoolean("isFirstCopy", false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key keeps the user on the splash until goToMainDelayed moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
