/*
 * Lets the user edit the cached user's description in a dialog. The field is prefilled from
 * AccountManager, a label tracks its length, and confirm sends the trimmed text through
 * UserApi.setDescription. While that request runs, a busy flag ignores a second confirm and stops
 * the back key, the cancel button and outside touches from closing the dialog. On success the
 * cached user is updated and saved, completion runs and the dialog closes. On failure a toast
 * shows the error and the dialog stays open.
 */
package com.ralvalor.android.app.ridejoy.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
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

class ModifyDescriptionDialog(
        private val context: Context,
        private val completion: () -> Unit
): TextWatcher{

    private val dialog = Dialog(context)
    private lateinit var inputView: EditText
    private lateinit var lengthLabel: TextView
    private lateinit var loadingView: AVLoadingIndicatorView
    private lateinit var confirmButton: TextView

    /**
     * True from the start of a save request until its success or error callback runs. setBusy is
     * the only writer, so the outside-touch setting always changes with it.
     */
    private var busy = false

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_modify_description_name)
        dialog.window.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissIfIdle()
                true
            } else {
                false
            }
        }

        inputView = dialog.findViewById(R.id.dialog_input_view)
        lengthLabel = dialog.findViewById(R.id.dialog_content_length_label)
        loadingView = dialog.findViewById(R.id.dialog_loading_view)
        confirmButton = dialog.findViewById(R.id.dialog_confirm)

        dialog.findViewById<View>(R.id.dialog_confirm_btn).setOnClickListener {
            confirm()
        }
        dialog.findViewById<View>(R.id.dialog_cancel).setOnClickListener {
            dismissIfIdle()
        }

        // The watcher is attached before the prefill below so that setText fires afterTextChanged,
        // and the label starts at the stored description's length instead of staying blank.
        inputView.addTextChangedListener(this)

        AccountManager.instance.user?.apply {
            inputView.setText(description)
        }
    }

    private fun setBusy(busy: Boolean) {
        this.busy = busy
        dialog.setCanceledOnTouchOutside(!busy)
    }

    /**
     * Both the back key and the cancel button come through here, so closing does nothing while a
     * request is in flight.
     */
    private fun dismissIfIdle() {
        if (busy) {
            return
        }

        dialog.dismiss()
    }

    private fun showLoading(show: Boolean) {
        setBusy(show)

        if (show) {
            loadingView.visibility = View.VISIBLE
            confirmButton.visibility = View.INVISIBLE
            loadingView.smoothToShow()
        } else {
            loadingView.hide()
            loadingView.visibility = View.INVISIBLE
            confirmButton.visibility = View.VISIBLE
        }
    }

    private fun confirm() {
        if (busy) {
            return
        }

        showLoading(true)

        val description = inputView.text.toString().trim()
        UserApi.setDescription(
                description,
                {
                    // Loading must be cleared first because it resets busy; otherwise the
                    // dismissIfIdle call below would return without closing.
                    showLoading(false)

                    AccountManager.instance.user?.apply {
                        this.description = description
                        saveToPreferences()
                    }

                    completion()
                    dismissIfIdle()
                },
                { e ->
                    showLoading(false)
                    // An error without a message only stops the spinner, and the dialog stays open
                    // for a retry.
                    e.message?.let {
                        message -> CommonUtil.showToast(context, message)
                    }
                }
        )
    }

    fun show() {
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    override fun afterTextChanged(editable: Editable?) {
        // Shows the current character count over 30, so "hello" gives "5/30". It only reports the
        // count and never edits the text.
        lengthLabel.text = "${inputView.text.toString().length}/30"
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    companion object
}
