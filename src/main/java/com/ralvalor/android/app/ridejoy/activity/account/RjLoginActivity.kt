/*
 * Login screen that checks a phone number and password, shows a loading indicator while
 * UserApi.login runs, then stores the returned token, fetches user info, sends the push
 * registration ID and closes itself. A loading flag set by showLoading blocks every click handler
 * except showUserAgreement and swallows the back key, so nothing else can start or close the
 * screen mid-request. Registration is started for a result with request code 101, and a result of
 * 102 closes this screen too. onCreate must run first, since the handlers dereference the view
 * fields it assigns.
 */
package com.ralvalor.android.app.ridejoy.activity.account

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.SpanHelper
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi
import com.wang.avi.AVLoadingIndicatorView

class RjLoginActivity : AppCompatActivity() {
    private var loginButton: FrameLayout? = null
    private var hintLabel: TextView? = null
    private var loadingView: AVLoadingIndicatorView? = null
    private var pwdEdit: EditText? = null
    private var accountEdit: EditText? = null
    private var passwordVisible: Boolean = false
    /**
     * True from showLoading(true) until a login callback calls showLoading(false); the click
     * handlers and onKeyDown read it.
     */
    private var loading: Boolean = false
    companion object
    /**
     * The hint is made INVISIBLE rather than GONE, so it keeps its space and the button layout
     * stays the same while the indicator shows.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            loading = true
            hintLabel!!.visibility = View.INVISIBLE
            loadingView!!.visibility = View.VISIBLE
            loadingView!!.smoothToShow()
        } else {
            loadingView!!.hide()
            hintLabel!!.visibility = View.VISIBLE
            loadingView!!.visibility = View.INVISIBLE
            loading = false
        }
    }

    fun forgetPwd(view: View) {
        if(loading) return
        startActivity(Intent(this@RjLoginActivity, RjRetrievePasswordActivity::class.java))
    }

    fun login(view: View?) {
        if(loading) return
        val account = accountEdit!!.text.toString().trim()
        // Only the length is checked, so any trimmed 11-character input such as "12345678901"
        // passes; the characters are not checked to be digits.
        if (account.length != 11) {
            CommonUtil.showToast(this, "请输入正确的手机号码")
            return
        }
        val pwd = pwdEdit!!.text.toString().trim()
        // The password must have at least 6 characters after trimming, so "  abc12 " (5
        // characters) is rejected.
        if (pwd.length < 6) {
            CommonUtil.showToast(this, "请输入正确的密码")
            return
        }
        // Set before the request, so a second tap or the IME Done action returns early until a
        // callback clears the flag.
        showLoading(true)
        UserApi.login(account, pwd, {token ->
            showLoading(false)
            // The token is stored before fetchUserInfo and the isLoggedIn check, which run after
            // it on the same AccountManager instance.
            AccountManager.instance.token = token
            AccountManager.instance.fetchUserInfo(this@RjLoginActivity)
            if (AccountManager.instance.isLoggedIn()) {
                val registrationId =  JPushInterface.getRegistrationID(this@RjLoginActivity)
                // Both callbacks are empty, so the outcome of sending the registration ID is
                // ignored and the screen finishes anyway.
                UserApi.setRegistrationId(registrationId, {}, {})
            }
            this@RjLoginActivity.finish()
        }, {err ->
            showLoading(false)
            // Loading is cleared so the user can retry; an error with no message shows no toast.
            err.message?.let {  CommonUtil.showToast(this@RjLoginActivity, it)}
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 101 matches the request from registerAccount; a result of 102 closes login as well,
            // and any other result leaves it open.
            101 -> {
                if (resultCode == 102) {
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rj_login)
        // use closes the raw stream after decoding, even if decoding throws.
        resources.openRawResource(R.raw.login_bg).use {
            val bitmap = BitmapFactory.decodeStream(it)
            findViewById<ImageView>(R.id.login_back_view).setImageBitmap(bitmap)
        }
        loginButton = findViewById<FrameLayout>(R.id.login_btn)
        hintLabel = findViewById<TextView>(R.id.login_hint_label)
        loadingView = findViewById<AVLoadingIndicatorView>(R.id.login_loading_view)
        accountEdit = findViewById<EditText>(R.id.login_account_edit_view)
        pwdEdit = findViewById<EditText>(R.id.login_pwd_edit_view)
        val agreementBtn = findViewById<TextView>(R.id.show_agreement_btn)
        val agreementContent = SpanHelper.buildColoredText("登录即代表阅读并同意", "0xffffff", "《用户协议》", "0x00A9EA")
        agreementBtn.text = agreementContent
        // The keyboard action key shows the login label, and the listener below treats Done as a
        // login tap.
        pwdEdit!!.setImeActionLabel(getString(R.string.login), EditorInfo.IME_ACTION_DONE)
        pwdEdit!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                var imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                // Passes null because there is no button view here; login never reads its
                // parameter.
                login(null)
                true
            } else {
                false
            }

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While a request runs, back is consumed so the screen cannot close before a callback
        // arrives.
        if(KeyEvent.KEYCODE_BACK == keyCode && loading) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    fun registerAccount(view: View) {
        if(loading) return
        val intent = Intent(this@RjLoginActivity, RjRegisterActivity::class.java)
        intent.putExtra("from", 0)
        startActivityForResult(intent, 101)
    }

    fun showPwd(view: View) {
        if(loading) return
        if (view is ImageButton) {
            var inputType = 0
            if (passwordVisible) {
                passwordVisible = false
                view.setImageResource(R.drawable.login_hide_password_icon)
                // setInputType replaces the whole type, so the text class flag is combined with
                // the variation in each branch.
                inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            } else {
                passwordVisible = true
                view.setImageResource(R.drawable.login_show_password_icon)
                inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            }
            pwdEdit!!.setInputType(inputType)
        }
    }

    fun showUserAgreement(view: View) {
        // This handler does not check loading, so the agreement can open during a request.
        startActivity(Intent(this@RjLoginActivity, RjUserAgreementActivity::class.java))
    }
}
