/*
 * Screen for resetting a forgotten password by phone. sendAuthCode asks for an SMS code and starts
 * a one-second timer that counts down on the main thread until another request is allowed.
 * resetPassword checks the three fields, then runs verifyPasswordCode and, on success,
 * resetPasswordByTel, passing the validate code from the first call to the second. Both flows and
 * the back handling share the busy flag, so nothing else starts and the screen can't be left while
 * a request is running.
 */
package com.ralvalor.android.app.ridejoy.activity.account

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.ShapeFactory
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi
import com.wang.avi.AVLoadingIndicatorView
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

/**
 * Forgotten password: a code is sent to the phone, the phone and code are exchanged for a validate
 * code, and that resets the password. The checks are those of registration.
 */
class RjRetrievePasswordActivity : AppCompatActivity() {
    private var hintLabel: TextView? = null
    private var loadingView: AVLoadingIndicatorView? = null
    private var accountEdit: EditText? = null
    private var authCodeEdit: EditText? = null
    private var pwdEdit: EditText? = null
    private var sendAuthCodeHintLabel: TextView? = null
    /**
     * True while a request is running; sendAuthCode sets it directly, while resetPassword sets it
     * through updateLoadingView.
     */
    private var busy = false
    /**
     * Set once a code has been sent and cleared when the countdown runs out; while it is true,
     * sendAuthCode returns at once.
     */
    private var codeSent = false
    private var countdown = 0
    private var timer: Timer? = null

    private fun updateLoadingView(loading: Boolean) {
        busy = loading
        hintLabel!!.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        loadingView!!.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        if (loading) loadingView!!.smoothToShow() else loadingView!!.hide()
    }

    /**
     * Same countdown as registration: 59s down to 0s, one a second, then 重新发送.
     */
    private fun startCountdown() {
        // The value starts at 60 and is decremented before it is shown, so the label reads 59s
        // after one second. The tick after 0s takes it to -1 and ends the countdown, about 61
        // seconds after sending.
        countdown = 60
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread; posting keeps countdown, timer and the
                // label on the main thread.
                postOnMainThread {
                    countdown--
                    if (countdown < 0) {
                        timer?.cancel()
                        timer = null
                        codeSent = false
                        sendAuthCodeHintLabel!!.text = "重新发送"
                    } else {
                        sendAuthCodeHintLabel!!.text = "${countdown}s"
                    }
                }
            }
        }, 1000, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retrieve_password)
        resources.openRawResource(R.raw.login_bg).use {
            findViewById<ImageView>(R.id.login_back_view)!!.setImageBitmap(BitmapFactory.decodeStream(it))
        }
        hintLabel = findViewById(R.id.retrieve_hint_label)
        loadingView = findViewById(R.id.retrieve_loading_view)
        accountEdit = findViewById(R.id.retrieve_account_edit_view)
        authCodeEdit = findViewById(R.id.retrieve_auth_code_edit_view)
        pwdEdit = findViewById(R.id.retrieve_pwd_edit_view)
        sendAuthCodeHintLabel = findViewById(R.id.retrieve_send_auth_code_hint_label)
        findViewById<View>(R.id.retrieve_send_auth_code_border)!!.background = ShapeFactory.createStroke(12f, 1f, -1)
    }

    override fun onDestroy() {
        // Stops further ticks once the screen is destroyed.
        timer?.cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While busy, the back key is consumed, so the screen stays open until the request
        // answers.
        if (keyCode == KeyEvent.KEYCODE_BACK && busy) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun back(view: View) {
        if (!busy) finish()
    }

    fun sendAuthCode(view: View) {
        if (busy || codeSent) {
            return
        }
        val account = accountEdit!!.text.toString().trim()
        // Only the trimmed length is checked, so any 11-character text passes.
        if (account.length != 11) {
            CommonUtil.showToast(this, "请输入正确的手机号码")
            return
        }
        // busy blocks a second send and resetPassword until this request answers; the loading view
        // is not shown for it.
        busy = true
        sendAuthCodeHintLabel!!.text = "发送中…"
        UserApi.sendNewTelAuthCode(account, {
            busy = false
            codeSent = true
            CommonUtil.showToast(this, "验证码已发送")
            startCountdown()
        }, { e ->
            busy = false
            // codeSent stays false after a failure, so the user can ask for a code again at once.
            sendAuthCodeHintLabel!!.text = "重新发送"
            e.message?.let { CommonUtil.showToast(this, it) }
        })
    }

    fun resetPassword(view: View) {
        if (busy) {
            return
        }
        val account = accountEdit!!.text.toString().trim()
        if (account.length != 11) {
            CommonUtil.showToast(this, "请输入正确的手机号码")
            return
        }
        val authCode = authCodeEdit!!.text.toString().trim()
        // Minimum trimmed lengths are 4 for the code and 6 for the password, with no maximum.
        if (authCode.length < 4) {
            CommonUtil.showToast(this, "请输入正确的验证码")
            return
        }
        val pwd = pwdEdit!!.text.toString().trim()
        if (pwd.length < 6) {
            CommonUtil.showToast(this, "请输入正确的密码")
            return
        }
        updateLoadingView(true)
        // Both requests share this callback, so a failure of either hides the loading view and
        // shows the exception's message if it has one.
        val failure: (IOException) -> Unit = { e ->
            updateLoadingView(false)
            e.message?.let { CommonUtil.showToast(this, it) }
        }
        // The reset starts only inside this success callback, using the validate code just
        // returned for this phone and code.
        UserApi.verifyPasswordCode(account, authCode, { validateCode ->
            UserApi.resetPasswordByTel(account, pwd, validateCode, {
                updateLoadingView(false)
                CommonUtil.showToast(this, "密码重置成功")
                // The screen closes only after a successful reset; on failure it stays open with
                // the fields as typed.
                finish()
            }, failure)
        }, failure)
    }
}
