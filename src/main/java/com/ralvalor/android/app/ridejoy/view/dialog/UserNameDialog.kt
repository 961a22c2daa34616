/*
 * Shows a dialog for editing the current user's name and sends the trimmed text through
 * UserApi.modifyName. The initializer builds the view from its layout, fills the field with the
 * stored user's name and wires up the back key, cancel and confirm. While a request is pending,
 * the loading flag blocks a second submit, closing by back key or cancel, and cancelling by
 * touching outside. On success the stored user is updated and saved, the completion callback runs
 * and the dialog closes. On failure the dialog stays open and shows the error message as a toast.
 */
package com.ralvalor.android.app.ridejoy.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi
import com.wang.avi.AVLoadingIndicatorView

class UserNameDialog(private val context: Context,
                     private val completion: ()-> Unit) {
    private val dialog = Dialog(context)
    private val inputView: EditText
    private val loadingView: AVLoadingIndicatorView
    private val confirmText: TextView
    private var loading = false

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_modify_user_name)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Consuming the back key routes it through dismiss, so it is ignored while a request is
        // pending instead of closing the dialog by default.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                true
            } else
                false
        }
        inputView = dialog.findViewById(R.id.dialog_input_view)
        loadingView = dialog.findViewById(R.id.dialog_loading_view)
        confirmText = dialog.findViewById(R.id.dialog_confirm)
        dialog.findViewById<View>(R.id.dialog_confirm_btn).setOnClickListener {
            confirm()
        }
        dialog.findViewById<View>(R.id.dialog_cancel).setOnClickListener {
            dismiss()
        }
        // If there is no stored user, the field starts empty.
        AccountManager.instance.getUser()?.let {
            inputView.setText(it.name)
        }
    }

    fun show() {
        dialog.show()
    }

    /**
     * Only touch-outside cancel is toggled here; the back key and cancel button are held off
     * because dismiss checks the same flag.
     */
    private fun setLoading(newState: Boolean) {
        loading = newState
        dialog.setCanceledOnTouchOutside(!newState)
    }

    private fun dismiss() {
        if (loading) return
        dialog.dismiss()
    }

    private fun updateLoadingViews(loading: Boolean) {
        setLoading(loading)
        if (loading) {
            loadingView.visibility = View.VISIBLE
            confirmText.visibility = View.INVISIBLE
            loadingView.smoothToShow()
        } else {
            loadingView.hide()
            loadingView.visibility = View.INVISIBLE
            confirmText.visibility = View.VISIBLE
        }
    }

    private fun confirm() {
        if (loading) {
            return
        }

        // Loading is set before the request starts, so a second tap returns at the guard above
        // until a callback clears it.
        updateLoadingViews(true)
        val name = inputView.text.toString().trim()
        UserApi.modifyName(name,
                {
                    // Loading must be cleared before dismiss below, since dismiss returns without
                    // closing while the flag is set.
                    updateLoadingViews(false)
                    AccountManager.instance.getUser()?.let {
                        it.name = name
                        it.saveToPreferences()
                    }
                    completion()
                    dismiss()
                },
                {
                    updateLoadingViews(false)
                    // An error without a message shows no toast; the user only sees the confirm
                    // text come back.
                    it.message?.let {
                        CommonUtil.showToast(context, it)
                    }
                })
    }
}
