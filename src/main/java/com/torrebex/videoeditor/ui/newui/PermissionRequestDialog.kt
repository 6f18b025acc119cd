/*
 * Shows a non-cancelable dialog that lists permission items in a RecyclerView and offers
 * privacy-policy and user-agreement links, then reports the user's choice through two callbacks.
 * newInstance stores the items and the inner flag in the fragment arguments, and the lazy
 * properties read them from there when the view is built. The grant button flattens the
 * permissions of all items into one list for resultListener and dismisses. The close button calls
 * only listener.onClose. Both listeners are plain fields, not arguments, so the caller sets them
 * after newInstance.
 */
package com.torrebex.videoeditor.ui.newui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.torrebex.videoeditor.AppStrings
import com.torrebex.videoeditor.R
import com.torrebex.videoeditor.adapter.PermissionAdapter
import com.torrebex.videoeditor.databinding.PermissionRequestDialogBinding
import com.torrebex.videoeditor.entity.PermissionItem

@TargetApi(Build.VERSION_CODES.M)
class PermissionRequestDialog : DialogFragment() {

    companion object {

        /**
         * Puts the data in arguments, so the list and flag can be read again when the system
         * re-creates the fragment.
         */
        fun newInstance(permissions: ArrayList<PermissionItem>, inner: Boolean) = with(PermissionRequestDialog()) {
            arguments = Bundle().apply {
                putParcelableArrayList("permissions", permissions)
                putBoolean("inner", inner)
            }
            this
        }
    }

    var listener: PermissionDialogListener? = null

    var resultListener: PermissionResultListener? = null

    @delegate:SuppressLint("NewApi")
    private val inner by lazy {
        // Read once on first use; with no arguments it is false and the links stay visible.
        arguments?.getBoolean("inner") ?: false
    }

    private val mPermissionItems by lazy {
        // Copies the argument list into a new ArrayList; missing arguments give an empty list, so
        // the adapter shows no rows and the grant result is empty.
        ArrayList<PermissionItem>().apply {
            addAll(arguments?.getParcelableArrayList<PermissionItem>("permissions") ?: arrayListOf())
        }
    }

    private lateinit var mPermissionBinding: PermissionRequestDialogBinding

    private val permissionAdapter by lazy {
        PermissionAdapter(mPermissionItems)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        setStyle(
                STYLE_NO_FRAME,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    android.R.style.Theme_Material_Dialog_Alert
                else
                    android.R.style.Holo_Light_ButtonBar_AlertDialog
        )


        // Makes the dialog non-cancelable, so back presses and touches outside it do not dismiss
        // it.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        mPermissionBinding = DataBindingUtil.inflate(inflater, R.layout.permission_request_dialog, container, false)
        return mPermissionBinding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        //设置权限列表
        mPermissionBinding.permissionList.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = permissionAdapter
        }

        //设置标题
        requireContext().resources.let {
            mPermissionBinding.dialogTitle.text = it.getString(R.string.app_name)
        }

        //设置协议链接
        val message = SpannableStringBuilder()
        message.append(requireContext().getString(R.string.permission_part1))
        // Each offset is the builder length after an append, so the spans cover exactly part2 and
        // part4; e.g. if part1 is 10 chars and part2 is 6, the privacy span is [10, 16).
        val privacyLinkStart = message.length

        message.append(requireContext().getString(R.string.permission_part2))
        val privacyLinkEnd = message.length

        message.append(requireContext().getString(R.string.permission_part3))
        val termsLinkStart = message.length

        message.append(requireContext().getString(R.string.permission_part4))
        val termsLinkEnd = message.length

        message.append(requireContext().getString(R.string.permission_part5))

        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the range would join the span
        // and text inserted at its end would not; the builder is not edited after the spans are
        // set.
        message.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(AppStrings.privacyUrl)
            }

        }, privacyLinkStart, privacyLinkEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        //设置上色
        message.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.main_theme_color)),
                privacyLinkStart, privacyLinkEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        message.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(AppStrings.userAgreementUrl)
            }

        }, termsLinkStart, termsLinkEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        message.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.main_theme_color)),
                termsLinkStart, termsLinkEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        mPermissionBinding.dialogLinks.text = message
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // would not respond.
        mPermissionBinding.dialogLinks.movementMethod = LinkMovementMethod.getInstance()

        // The inner flag hides the link text view entirely.
        if (inner) mPermissionBinding.dialogLinks.visibility = View.GONE


        mPermissionBinding.grantPermissions.setOnClickListener {
            sendResultAndDismiss()
        }

        // The close button reports onClose but sends no permission result.
        mPermissionBinding.closeDialog.setOnClickListener {
            listener?.onClose()
            dialog.dismiss()
        }
    }

    @SuppressLint("NewApi")
    private fun sendResultAndDismiss() {
        // Joins every item's permissionList in item order and keeps duplicates across items; the
        // listener is called before the dialog is dismissed.
        val permissions = arrayListOf<String>()
        mPermissionItems.forEach { info ->
            permissions.addAll(info.permissionList)
        }
        resultListener?.onPermissionsResult(permissions)
        dialog.dismiss()
    }

    private fun openUrl(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NEW_TASK lets the viewer start in its own task; startActivity throws
        // ActivityNotFoundException when no app can handle the URL.
        startActivity(intent)
    }
}
