/*
 * Changes the user's phone number in two steps inside one dialog. Step 1 sends the password to
 * UserApi.verifyPassword and keeps the returned token. Step 2 requests a code for the new number
 * through sendTelChangeCode, then submits the number, the code and that token through changeTel.
 * The step property decides which container is visible, and the shared busy flag blocks every
 * button as well as back, cancel and outside-touch closing while a request runs. A one-second
 * Timer countdown holds off resending the code, and on success the cached user's number is updated
 * and saved, completion runs and the dialog closes.
 */
package com.ralvalor.android.app.ridejoy.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi
import com.wang.avi.AVLoadingIndicatorView
import java.util.Timer
import java.util.TimerTask

class ModifyMobileDialog(
        private val context: Context,
        private val completion: () -> Unit
) {

    private val dialog = Dialog(context)
    private lateinit var step1Container: View
    private lateinit var passwordInput: EditText
    private lateinit var step1ConfirmButton: View
    private lateinit var step1ConfirmTitle: View
    private lateinit var step1Loading: AVLoadingIndicatorView

    private lateinit var step2Container: View
    private lateinit var mobileInput: EditText
    private lateinit var sendCodeButton: TextView
    private lateinit var authCodeInput: EditText
    private lateinit var step2ConfirmButton: View
    private lateinit var step2ConfirmTitle: View
    private lateinit var step2Loading: AVLoadingIndicatorView

    /**
     * Raised by setBusy around each network request in both steps. It guards all three button
     * handlers and blocks closing.
     */
    private var busy = false
    private var countdown = 60
    private var countdownTimer: Timer? = null
    /**
     * True from a successful code send until the countdown runs out; while it is set, taps on the
     * send button are ignored.
     */
    private var sendingCode = false

    /**
     * Token returned by password verification in step 1, which submitNewMobile requires before it
     * sends anything.
     */
    private var verifiedToken: String? = null

    /**
     * The setter shows exactly one of the two step containers; a value other than 1 or 2 would
     * hide both.
     */
    private var step = 1
    set(value) {
        field = value

        step1Container.visibility = if (value == 1) View.VISIBLE else View.INVISIBLE
        step2Container.visibility = if (value == 2) View.VISIBLE else View.INVISIBLE
    }

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_modify_mobile)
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
        // However the dialog closes, the send-code countdown stops with it.
        dialog.setOnDismissListener { countdownTimer?.cancel() }

        step1Container = dialog.findViewById(R.id.step1_container)
        passwordInput = dialog.findViewById(R.id.step1_pwd_input_view)
        step1ConfirmButton = dialog.findViewById(R.id.step1_confirm_btn)
        step1ConfirmTitle = dialog.findViewById(R.id.step1_confirm_title)
        step1Loading = dialog.findViewById(R.id.step1_loading_view)

        step2Container = dialog.findViewById(R.id.step2_container)
        mobileInput = dialog.findViewById(R.id.step2_mobile_input_view)
        sendCodeButton = dialog.findViewById(R.id.step2_send_auth_code_btn)
        authCodeInput = dialog.findViewById(R.id.step2_auth_code_input_view)
        step2ConfirmButton = dialog.findViewById(R.id.step2_confirm_btn)
        step2ConfirmTitle = dialog.findViewById(R.id.step2_confirm_title)
        step2Loading = dialog.findViewById(R.id.step2_loading_view)

        dialog.findViewById<ImageButton>(R.id.dialog_cancel).setOnClickListener {
            dismissIfIdle()
        }

        step1ConfirmButton.setOnClickListener {
            verifyPassword()
        }

        sendCodeButton.setOnClickListener {
            sendAuthCode()
        }

        step2ConfirmButton.setOnClickListener {
            submitNewMobile()
        }

        // Assigning here runs the setter, which the property initializer does not. It must come
        // after the containers are looked up because the setter touches them.
        step = 1
    }

    private fun setBusy(busy: Boolean) {
        this.busy = busy
        dialog.setCanceledOnTouchOutside(!busy)
    }

    /**
     * Reached from the back key and the close button; it returns early while busy so closing
     * cannot cut off a request.
     */
    private fun dismissIfIdle() {
        if (busy) {
            return
        }

        dialog.dismiss()
    }

    private fun showStep1Loading(show: Boolean) {
        setBusy(show)

        if (show) {
            step1Loading.visibility = View.VISIBLE
            step1Loading.smoothToShow()
            step1ConfirmTitle.visibility = View.INVISIBLE
        } else {
            step1Loading.hide()
            step1Loading.visibility = View.INVISIBLE
            step1ConfirmTitle.visibility = View.VISIBLE
        }
    }

    private fun showStep2Loading(show: Boolean) {
        setBusy(show)

        if (show) {
            step2Loading.visibility = View.VISIBLE
            step2Loading.smoothToShow()
            step2ConfirmTitle.visibility = View.INVISIBLE
        } else {
            step2Loading.hide()
            step2Loading.visibility = View.INVISIBLE
            step2ConfirmTitle.visibility = View.VISIBLE
        }
    }

    private fun verifyPassword() {
        if (busy) {
            return
        }

        val pwd = passwordInput.text.toString()
        // Only the length is checked: anything under 6 characters, including an empty field, gets
        // a toast and no request is sent.
        if (pwd.length < 6) {
            CommonUtil.showToast(context, "请输入密码")
            return
        }

        showStep1Loading(true)
        UserApi.verifyPassword(
                pwd,
                { token ->
                    verifiedToken = token
                    // The token is stored before the step changes, so step 2 never appears without
                    // it.
                    step = 2
                    showStep1Loading(false)
                },
                { e ->
                    showStep1Loading(false)
                    e.message?.let { message ->
                        CommonUtil.showToast(context, message)
                    }
                }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun scheduleCountdown() {
        // Each call starts a fresh Timer from 60. The first tick comes after 1 s and ticks repeat
        // every second.
        countdown = 60
        countdownTimer = Timer()
        countdownTimer!!.schedule(object : TimerTask(){
            override fun run() {
                // TimerTask runs on the Timer's own thread, so the counter and button updates are
                // handed to postOnMainThread.
                postOnMainThread {
                    countdown--

                    if (countdown >= 0) {
                        sendCodeButton.text = "${countdown}秒"
                    } else {
                        countdownTimer?.cancel()
                        countdownTimer = null

                        sendingCode = false
                        sendCodeButton.text = "重新发送"
                        sendingCode = false
                    }
                }
            }
        }, 1000, 1000)
    }

    private fun sendAuthCode() {
        if (busy) {
            return
        }

        if (sendingCode) {
            return
        }

        // The number is trimmed first and then accepted at 11 or more characters, so a 10-digit
        // entry is rejected with a toast.
        val mobile = mobileInput.text.toString().trim()
        if (mobile.length < 11) {
            CommonUtil.showToast(context, "请输入正确的手机号")
            return
        }

        setBusy(true)
        sendCodeButton.text = "发送中"

        UserApi.sendTelChangeCode(mobile,
                {
                    setBusy(false)
                    CommonUtil.showToast(context, "验证码已发送")
                    // sendingCode is set only after the server accepts, so a failed send leaves
                    // the button usable right away.
                    sendingCode = true
                    scheduleCountdown()
                },
                { e ->
                    setBusy(false)
                    e.message?.let { message ->
                        CommonUtil.showToast(context, message)
                    }

                    // Puts back the button text that was replaced while sending, ready for another
                    // attempt.
                    sendCodeButton.text = "发送验证码"
                }
        )
    }

    private fun submitNewMobile() {
        if (busy) {
            return
        }

        val token = verifiedToken
        // Without a step-1 token the change is not attempted, and a toast is shown instead.
        if (token.isNullOrEmpty()) {
            CommonUtil.showToast(context, "请退出重新操作")
            return
        }

        // The number is read again at submit time, so whatever the field holds now is sent; the
        // same 11-character minimum applies.
        val mobile = mobileInput.text.toString().trim()
        if (mobile.length < 11) {
            CommonUtil.showToast(context, "请输入正确的手机号码")
            return
        }

        val authCode = authCodeInput.text.toString()
        if (authCode.isEmpty()) {
            CommonUtil.showToast(context, "请输入验证码")
            return
        }

        showStep2Loading(true)

        UserApi.changeTel(mobile, authCode, token,
                {
                    // Clearing the spinner first resets busy, which dismissIfIdle below needs in
                    // order to close the dialog.
                    showStep2Loading(false)

                    // The cached user gets the new number and is persisted; this is skipped if no
                    // user is cached.
                    AccountManager.instance.user?.apply {
                        phoneNumber = mobile
                        saveToPreferences()
                    }

                    CommonUtil.showToast(context, "手机号修改成功")
                    completion()
                    dismissIfIdle()
                },
                { e ->
                    showStep2Loading(false)
                    // Failure leaves step 2 open with its inputs intact for another try.
                    e.message?.let { message ->
                        CommonUtil.showToast(context, message)
                    }
                }
        )
    }

    fun show() {
        dialog.show()
    }
}
