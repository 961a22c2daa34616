/*
 * Shows the feedback screen. onCreate inflates the layout and decodes a raw image into its
 * background view. Four public handlers each put one fixed contact string on the clipboard through
 * copyToClipboard and confirm it with a toast, and back closes the screen.
 */
package com.ralvalor.android.app.ridejoy.activity.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.util.CommonUtil

class RjFeedbackActivity : AppCompatActivity() {

    /**
     * setPrimaryClip replaces whatever the clipboard held before with this labelled plain-text
     * clip.
     */
    private fun copyToClipboard(text: String) {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", text)
        clipboardManager.setPrimaryClip(clip)
    }

    /**
     * Takes an unused View so it matches the signature Android needs for an android:onClick
     * handler. The toast shows the copied value followed by a fixed notice.
     */
    fun copyEmail(v: View) {
        var content = "feedback@mail.example"
        copyToClipboard(content)
        CommonUtil.showToast(this, content + "已复制到剪贴板")
    }

    fun copyWechat(v: View) {
        var content = "example_wechat"
        copyToClipboard(content)
        CommonUtil.showToast(this, content + "已复制到剪贴板")
    }

    fun copyWeibo(v: View) {
        var content = "example_weibo"
        copyToClipboard(content)
        CommonUtil.showToast(this, content + "已复制到剪贴板")
    }

    fun copyQQ(v: View) {
        var content = "10000001"
        copyToClipboard(content)
        CommonUtil.showToast(this, content + "已复制到剪贴板")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)

        // use closes the raw stream once decoding ends, even if decoding throws. setContentView
        // must run before findViewById so the view exists.
        val bitmap = resources.openRawResource(R.raw.login_bg).use { BitmapFactory.decodeStream(it) }
        val imageView = findViewById<ImageView>(R.id.login_back_view)
        imageView.setImageBitmap(bitmap)
    }

    fun back(v:View){
        finish()
    }
}
