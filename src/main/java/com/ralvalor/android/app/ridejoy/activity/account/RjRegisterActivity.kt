/*
 * Runs a registration screen that checks a phone number, verification code and password, registers
 * the account and then logs in with the same credentials. A successful login stores the token,
 * sets result 102 and closes the screen. The shared busy flag is set while a send-code or
 * register/login request is in flight. While it is set, taps on register, send-code and the
 * password toggle are ignored, and the back key is swallowed. After a code is sent, a Timer counts
 * down once a second on its own thread. Each tick is posted back to the main thread, which updates
 * the send-code label and re-enables sending when the countdown ends.
 */
package com.ralvalor.android.app.ridejoy.activity.account

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.ShapeFactory
import com.ralvalor.android.app.ridejoy.util.SpanHelper
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi
import com.wang.avi.AVLoadingIndicatorView
import android.content.Intent
import java.util.Timer
import java.util.TimerTask

class RjRegisterActivity : AppCompatActivity() {
    private var registerBtn: FrameLayout? = null
    private var registerHintLabel: TextView? = null
    private var loadingView: AVLoadingIndicatorView? = null
    private var pwdEdit: EditText? = null
    private var authCodeEdit: EditText? = null
    private var accountEdit: EditText? = null
    private var sendAuthCodeBtn: FrameLayout? = null
    private var sendAuthCodeHintLabel: TextView? = null
    private var passwordVisible = false
    /**
     * True while a request is pending; updateLoadingView and sendAuthCode are the only writers.
     */
    private var busy = false
    /**
     * While true, sendAuthCode does nothing; it is cleared only when the countdown runs out.
     */
    private var codeSent = false
    /**
     * Seconds left before another code can be requested.
     */
    private var countdown = 0
    private var timer: Timer? = null
    /**
     * Value of the "from" intent extra; it decides what showLogin does.
     */
    private var fromSource = 0

    /**
     * Runs only after registration succeeds, so the loading view shown by register stays up until
     * this login finishes either way. A failure with a null message hides the spinner without a
     * toast.
     */
    private fun login(account: String, password: String) {
        UserApi.login(account, password, { token ->
            AccountManager.instance.setToken(token)
            AccountManager.instance.fetchUserInfo(this)
            updateLoadingView(false)
            setResult(102)
            finish()
        }, { e ->
            updateLoadingView(false)
            e.message?.let { message -> CommonUtil.showToast(this, message) }
        })
    }

    /**
     * busy is set before the spinner appears and cleared only after it is hidden, so it spans the
     * whole visible loading state.
     */
    private fun updateLoadingView(loading: Boolean) {
        if (loading) {
            busy = true
            registerHintLabel!!.visibility = View.INVISIBLE
            loadingView!!.visibility = View.VISIBLE
            loadingView!!.smoothToShow()
        } else {
            loadingView!!.hide()
            registerHintLabel!!.visibility = View.VISIBLE
            loadingView!!.visibility = View.INVISIBLE
            busy = false
        }
    }

    private fun startCountdown() {
        // The first tick comes after 1 s and drops this to 59 ("59s"). The tick that takes it from
        // 0 to -1 stops the timer, so resend is offered about 61 s after sending.
        countdown = 60
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                onCountdownTick()
            }
        }
        timer!!.schedule(task, 1000, 1000)
    }

    private fun onCountdownTick() {
        // TimerTask.run executes on the Timer's thread, so the counter and the label are changed
        // only on the main thread.
        postOnMainThread {
            countdown--
            if (countdown < 0) {
                // Cancelling and clearing the timer lets the next startCountdown create a fresh
                // Timer.
                timer!!.cancel()
                timer = null
                codeSent = false
                sendAuthCodeHintLabel!!.text = "重新发送"
            } else {
                sendAuthCodeHintLabel!!.text = "${countdown}s"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val input = resources.openRawResource(R.raw.login_bg)
        // use closes the raw resource stream after the bitmap is decoded.
        val bitmap = input.use { BitmapFactory.decodeStream(it) }
        val loginBackView = findViewById<ImageView>(R.id.login_back_view)
        loginBackView.setImageBitmap(bitmap)

        // Defaults to 0 when the extra is absent, which makes showLogin simply finish.
        fromSource = intent.getIntExtra("from", 0)
        registerBtn = findViewById<FrameLayout>(R.id.register_btn)
        registerHintLabel = findViewById<TextView>(R.id.register_hint_label)
        loadingView = findViewById<AVLoadingIndicatorView>(R.id.register_loading_view)
        accountEdit = findViewById<EditText>(R.id.register_account_edit_view)
        authCodeEdit = findViewById<EditText>(R.id.register_auth_code_edit_view)
        sendAuthCodeBtn = findViewById<FrameLayout>(R.id.register_send_auth_code_btn)
        sendAuthCodeHintLabel = findViewById<TextView>(R.id.register_send_auth_code_hint_label)
        pwdEdit = findViewById<EditText>(R.id.register_pwd_edit_view)
        val sendAuthBorder = findViewById<FrameLayout>(R.id.register_send_auth_code_border)
        val showAgreementBtn = findViewById<TextView>(R.id.show_agreement_btn)
        val loginBtn = findViewById<TextView>(R.id.register_login_btn)

        sendAuthBorder.background = ShapeFactory.createStroke(12f, 1f, -1)
        showAgreementBtn.text = SpanHelper.buildColoredText("注册即代表阅读并同意", "0xffffff", "《用户协议》", "0x00A9EA")

        loginBtn.text = SpanHelper.buildColoredText("已有账号？去","0xffffff","登录","0x00A9EA")
    }

    override fun onDestroy() {
        // Stops further ticks from being posted to a destroyed activity.
        timer?.cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed only while busy, so a pending request's callbacks still find the screen
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK && busy) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun register(v: View) {
        if (busy) {
            return
        }
        // Checks run in order: the phone must be exactly 11 characters after trimming, the code at
        // least 4 and the password at least 6. The first failure shows its toast and stops.
        val accountStr = accountEdit!!.text.toString().trim { it <= ' ' }
        if (accountStr.length != 11) {
            CommonUtil.showToast(this, "请输入正确的手机号码")
            return
        }
        val authCodeStr = authCodeEdit!!.text.toString().trim()
        if (authCodeStr.length < 4) {
            CommonUtil.showToast(this, "请输入正确的验证码")
            return
        }
        val pwdStr = pwdEdit!!.text.toString().trim()
        if (pwdStr.length < 6) {
            CommonUtil.showToast(this, "请输入正确的密码")
            return
        }

        updateLoadingView(true)
        // The trimmed password is both registered and used for the follow-up login. For example, "
        // abc123 " becomes "abc123" for both calls.
        UserApi.register(accountStr, authCodeStr, pwdStr, {
            login(accountStr, pwdStr)
        }, { e ->
            updateLoadingView(false)
            e.message?.let { CommonUtil.showToast(this, it) }
        })
    }

    fun sendAuthCode(v: View) {
        if (busy) {
            return
        }
        // A tap during the countdown does nothing, because codeSent stays true until the countdown
        // ends.
        if (!codeSent) {
            val account = accountEdit!!.text.toString().trim()
            if (account.length != 11) {
                CommonUtil.showToast(this, "请输入正确的手机号码")
                return
            }
            // busy blocks register and the password toggle during the send, but the loading view
            // is not shown.
            busy = true
            sendAuthCodeHintLabel!!.text = "发送中…"
            UserApi.sendAuthCode(account, {
                busy = false
                codeSent = true
                CommonUtil.showToast(this, "验证码已发送")
                startCountdown()
            }, { e ->
                busy = false
                // On failure the label reads "resend", and since codeSent is still false, another
                // tap retries at once.
                sendAuthCodeHintLabel!!.text = "重新发送"
                e.message?.let { CommonUtil.showToast(this, it) }
            })
        }
    }

    fun showLogin(view: View) {
        // "from" extra: 0 closes this screen, 1 opens the login screen first
        when(fromSource){
            // Any value other than 0 or 1 leaves the tap with no effect.
            0 -> {
                finish()
            }

            1 -> {
                startActivity(Intent(this, RjLoginActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Switches the field between hidden and visible password input and swaps the button icon to
     * match. The tap is ignored while busy or if the view is not an ImageButton.
     */
    fun showPwd(view: View) {
        if (busy) {
            return
        }
        if (view !is ImageButton) {
            return
        }
        if (passwordVisible) {
            passwordVisible = false
            view.setImageResource(R.drawable.login_hide_password_icon)
            pwdEdit!!.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        } else {
            passwordVisible = true
            view.setImageResource(R.drawable.login_show_password_icon)
            pwdEdit!!.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        }
    }

    fun showUserAgreement(view: View) {
        val intent = Intent(this, RjUserAgreementActivity::class.java)
        startActivity(intent)
    }

    companion object

}
