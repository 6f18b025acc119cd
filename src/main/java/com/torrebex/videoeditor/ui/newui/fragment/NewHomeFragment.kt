/*
 * Shows the home grid of ten video actions. A tap opens SelectVideosActivity with the tapped
 * position as its type, but only once both external-storage permissions are held. The grid items
 * are built by pairing the icons, drawables and titles lists by index, so their order decides
 * which position, and so which type, each cell sends. Without permission a confirmation dialog
 * comes first; its positive button runs the requestPermissions DSL, whose grant callback performs
 * the same launch. On destroy the Badge data is saved and the binding is released.
 */
package com.torrebex.videoeditor.ui.newui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.torrebex.videoeditor.R
import com.torrebex.videoeditor.adapter.MainAdapter
import com.torrebex.videoeditor.base.adapter.OnItemClickListener
import com.torrebex.videoeditor.databinding.FragmentNewHomeBinding
import com.torrebex.videoeditor.entity.Badge
import com.torrebex.videoeditor.entity.MainItem
import com.torrebex.videoeditor.extension.requestPermissions
import com.torrebex.videoeditor.ui.SelectVideosActivity
import com.torrebex.videoeditor.util.PermissionChecker

class NewHomeFragment : Fragment() {

    /**
     * Assigned in onCreateView; onDestroy unbinds it, which throws if onCreateView never ran.
     */
    private lateinit var mHomeBinding: FragmentNewHomeBinding

    /**
     * Order must match icons and drawables: entry i labels the cell at position i, e.g. the third
     * title goes with position 2.
     */
    private var titles = listOf(
            "片段截取",
            "调整尺寸",
            "多段合成",
            "旋转",
            "添加水印",
            "去除水印",
            "添加音乐",
            "变速",
            "压缩",
            "视频转GIF"
    )

    private var colors = listOf(
            Color.parseColor("#EBBD6C"),
            Color.parseColor("#5CCCBD"),
            Color.parseColor("#79AFEB"),
            Color.parseColor("#DF70EA"),
            Color.parseColor("#E8739F"),
            Color.parseColor("#65B24C"),
            Color.parseColor("#7972EB"),
            Color.parseColor("#A9AD46"),
            Color.parseColor("#E69177"),
            Color.parseColor("#A473E9")
    )

    private var drawables = listOf(
            R.drawable.bg_round_15dp_blue1,
            R.drawable.bg_round_15dp_yellow,
            R.drawable.bg_round_15dp_violet,
            R.drawable.bg_round_15dp_blue2,
            R.drawable.bg_round_15dp_orange,
            R.drawable.bg_round_15dp_blue3,
            R.drawable.bg_round_15dp_blue1,
            R.drawable.bg_round_15dp_pink,
            R.drawable.bg_round_15dp_red,
            R.drawable.bg_round_15dp_blue2
    )

    /**
     * buildMainItems loops over this list, so its size sets the item count; titles and drawables
     * need at least as many entries or indexing throws.
     */
    private val icons = listOf(
            R.mipmap.ic_func_cut,
            R.mipmap.ic_func_crop,
            R.mipmap.ic_func_mix,
            R.mipmap.ic_func_rotate,
            R.mipmap.ic_func_water_mark,
            R.mipmap.ic_func_delogo,
            R.mipmap.ic_func_add_sound,
            R.mipmap.ic_func_speed,
            R.mipmap.ic_func_compress,
            R.mipmap.ic_func_to_gif
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mHomeBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_home, container, false)
        // Lets LiveData-backed binding expressions update while the fragment is alive.
        mHomeBinding.setLifecycleOwner(this)
        return mHomeBinding.root
    }

    @SuppressLint("NewApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two columns, so the ten items lay out in five rows.
        mHomeBinding.videoActionList.layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)

        val adapter = MainAdapter(requireContext(), buildMainItems())
        mHomeBinding.videoActionList.adapter = adapter
        adapter.setClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The same launch runs either at once or later from the grant callback, so the
                // position captured here is reused unchanged.
                if (hasStoragePermissions()) {
                    SelectVideosActivity.startForType(requireActivity(), position)
                } else {
                    showStoragePermissionDialog {
                        SelectVideosActivity.startForType(requireActivity(), position)
                    }
                }
            }
        })
    }

    @SuppressLint("NewApi")
    private fun showStoragePermissionDialog(onGranted: () -> Unit) {
        // The negative button only dismisses; the positive one starts the permission request and
        // then dismisses this prompt without waiting for the result.
        AlertDialog.Builder(requireContext())
                .setMessage("缺少外部存储权限, 无法使用该功能, 是否同意相关权限?")
                .setNegativeButton("否", DismissOnClickListener)
                .setPositiveButton("是") { dialog, _ ->
                    requestPermissions(this) {
                        permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        onDenied {
                            Toast.makeText(requireContext(), "权限被拒绝", Toast.LENGTH_SHORT).show()
                        }
                        // After the prompt can no longer be shown, that is after a denial with
                        // "don't ask again", the only way left is the app settings page; no grant
                        // callback is sent on this path.
                        onForeverDenied {
                            context?.startActivity(with(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
                                data = Uri.fromParts("package", requireContext().packageName, null)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        }
                        onGranted {
                            // Invokes the function parameter, since the local parameter takes
                            // precedence over the DSL member of the same name.
                            onGranted()
                        }
                    }
                    dialog.dismiss()
                }
                .create().show()
    }

    private fun hasStoragePermissions(): Boolean {
        // Both read and write must be granted; if either is missing, the tap goes through the
        // dialog.
        return PermissionChecker.hasPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionChecker.hasPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onDestroy() {
        // A new Badge is made only to call saveSpToFile, once each time this fragment is
        // destroyed.
        Badge().apply {
            saveSpToFile()
        }
        super.onDestroy()
        mHomeBinding.unbind()
    }

    private fun buildMainItems(): List<MainItem> {
        return ArrayList<MainItem>().apply {
            // forEachIndexed supplies the index that picks the matching drawable and title; e.g.
            // index 0 pairs ic_func_cut with bg_round_15dp_blue1 and the first title.
            icons.forEachIndexed { index, icon ->
                add(MainItem(icon,
                        drawables[index],
                        titles[index]))
            }
        }
    }

    /**
     * One shared stateless listener for the negative button; it only dismisses the dialog that
     * invoked it.
     */
    private object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
