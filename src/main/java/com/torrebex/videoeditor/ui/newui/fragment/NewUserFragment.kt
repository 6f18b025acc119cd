/*
 * Builds a home screen of four tiles in a two-column grid and routes tile taps by their position.
 * Each tile is made from the same index of three parallel arrays. The first two tiles open in-app
 * screens once both external storage permissions are held. Otherwise a confirmation dialog asks
 * for those permissions and, on acceptance, runs the same launch. The other two tiles launch
 * external apps by explicit component, and two text links open web pages, while the binding is
 * inflated in onCreateView, wired in onViewCreated and unbound in onDestroy.
 */
package com.torrebex.videoeditor.ui.newui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.torrebex.videoeditor.AppStrings
import com.torrebex.videoeditor.R
import com.torrebex.videoeditor.adapter.HomeAdapter
import com.torrebex.videoeditor.base.adapter.OnItemClickListener
import com.torrebex.videoeditor.databinding.FragmentNewUserBinding
import com.torrebex.videoeditor.entity.HomeItem
import com.torrebex.videoeditor.extension.requestPermissions
import com.torrebex.videoeditor.ui.ManageVideosActivity
import com.torrebex.videoeditor.ui.SongPhotosActivity
import com.torrebex.videoeditor.util.PermissionChecker
import com.torrebex.videoeditor.util.ToastUtils

class NewUserFragment : Fragment() {
    /**
     * The titles, icons and backgrounds are read together by index in buildHomeItems, so all three
     * must keep the same length and order. The click handler's positions also follow this order.
     */
    private val tabTitles =
        listOf("音乐相册", "我的作品", "打开抖音", "打开快手")
    private val icons = intArrayOf(
        R.mipmap.ic_song,
        R.mipmap.ic_my,
        R.mipmap.ic_dou,
        R.mipmap.ic_kuai
    )
    private val backgrounds = intArrayOf(
        R.mipmap.ic_song_bg,
        R.mipmap.ic_my_bg,
        R.mipmap.ic_kuai_bg,
        R.mipmap.ic_kuai_bg
    )
    private lateinit var userBinding: FragmentNewUserBinding

    /**
     * Button listener that does nothing but close its dialog. The companion keeps one lazily
     * created shared instance, which the negative button of the permission dialog uses.
     */
    class DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

        companion object {
            val instance by lazy { DismissListener() }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        userBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_user, container, false)
        // Lets LiveData-backed expressions in the layout observe this fragment's lifecycle.
        userBinding.lifecycleOwner = this
        return userBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Four items in a grid with a span of 2 give two rows of two tiles.
        val homeAdapter = HomeAdapter(requireContext(), buildHomeItems())
        userBinding.userPageList.layoutManager =
            GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        userBinding.userPageList.adapter = homeAdapter
        homeAdapter.setClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Positions follow the order of the list: 0 is the first tile, up to 3 for the
                // last. Any other position falls through and does nothing.
                when (position) {
                    0 -> {
                        // When both permissions are already granted, the screen starts at once.
                        // Otherwise the same start call is passed in as a callback, so it runs
                        // only after the user agrees in the dialog and grants the request.
                        if (hasStoragePermissions()) {
                            SongPhotosActivity.start(requireContext())
                        } else {
                            showPermissionDialog {
                                SongPhotosActivity.start(requireContext())
                            }
                        }
                    }
                    1 -> {
                        if (hasStoragePermissions()) {
                            ManageVideosActivity.start(requireContext())
                        } else {
                            showPermissionDialog {
                                ManageVideosActivity.start(requireContext())
                            }
                        }
                    }
                    2 -> openDouyin()
                    3 -> openKuaishou()
                }
            }
        })
        userBinding.tvPrivacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openUrl(requireContext(), AppStrings.PrivacyUrls.privacy())
            }
        })
        userBinding.tvUserTerms.setOnClickListener {
            openUrl(requireContext(), AppStrings.PrivacyUrls.userTerms())
        }
    }

    /**
     * A yes/no dialog gates the permission request. Choosing no just closes it, while choosing yes
     * starts the request through the requestPermissions extension, configured by the lambda below.
     */
    @SuppressLint("NewApi")
    private fun showPermissionDialog(block: () -> Unit) {
        val builder = android.app.AlertDialog.Builder(requireContext())
        builder.setMessage("缺少外部存储权限, 无法读取视频文件，所以无法使用该功能, 是否同意授权相关权限?")
        builder.setNegativeButton("否", DismissListener.instance)
        builder.setPositiveButton("是") { dialog, _ ->
            // Both storage permissions are requested together; a denial shows a toast, a denial
            // with "don't ask again" opens the settings page, and acceptance runs the callback.
            requestPermissions {
                request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                onDenied {
                    Toast.makeText(
                        requireContext(),
                        "权限被拒绝",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                onForeverDenied {
                    // Send the user to the app's system settings page to grant the permissions there
                    context?.let { context ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", requireContext().packageName, null)
                        // The start call goes through a Context rather than an Activity, so a new
                        // task flag lets the settings screen open.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                }
                onAccepted {
                    block()
                }
            }
            // The dialog closes straight after the request starts. The callback passed in runs
            // only from onAccepted, so the settings path never runs it.
            dialog.dismiss()
        }
        builder.create().show()
    }

    /**
     * True only when both the read and the write permission are granted. If either one is missing,
     * the dialog path runs and requests both again.
     */
    private fun hasStoragePermissions(): Boolean {
        return PermissionChecker.hasPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionChecker.hasPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The loop is bounded by the icons array. For example, i = 1 pairs the second icon, the second
     * background and the second title into one item.
     */
    private fun buildHomeItems(): List<HomeItem> {
        val items = mutableListOf<HomeItem>()
        for (i in icons.indices) {
            val icon = icons[i]
            val background = backgrounds[i]
            val title = tabTitles[i]
            val homeItem = HomeItem(icon, background, title)
            items.add(homeItem)
        }
        return items
    }

    private fun openDouyin() {
        // If the named component is not installed, startActivity throws. The catch prints the
        // stack trace and shows a toast instead of letting the app crash.
        try {
            val intent = Intent()
            intent.component =
                ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.splash.SplashActivity")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("没有安装抖音APP")
        }
    }

    private fun openKuaishou() {
        // Same pattern as openDouyin, with a different package and activity pair and its own toast
        // text.
        try {
            val intent = Intent()
            intent.component =
                ComponentName("com.smile.gifmaker", "com.yxcorp.gifshow.HomeActivity")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("没有安装快手APP")
        }
    }

    /**
     * Builds a plain view intent for the given URL, leaving the system to pick the app that
     * handles it.
     */
    private fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the binding's listeners and observers; userBinding is set in onCreateView, so
        // it must have run before this point.
        userBinding.unbind()
    }
}
