/*
 * Shows the signed-in user's profile and lets them edit it and replace their portrait. onCreate
 * fills the labels from AccountManager's cached user, and each modify dialog's callback reads that
 * user again to refresh one label. A portrait change runs in steps: changePortrait picks an image,
 * onActivityResult starts a square crop, and the crop result is shown and passed to
 * uploadPortrait. uploadPortrait gets an upload token for a signed key, puts the file to Qiniu,
 * then records the key with UserApi.setAvatar. Any failure offers a retry that reuses the stored
 * file and key.
 */
package com.ralvalor.android.app.ridejoy.activity.account

import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.utils.UrlSafeBase64
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.LogUtil
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi
import com.ralvalor.android.app.ridejoy.util.crop.ImageCropper
import com.ralvalor.android.app.ridejoy.view.dialog.BirthdayDialog
import com.ralvalor.android.app.ridejoy.view.dialog.GenderDialog
import com.ralvalor.android.app.ridejoy.view.dialog.LoadingDialog
import com.ralvalor.android.app.ridejoy.view.dialog.ModifyDescriptionDialog
import com.ralvalor.android.app.ridejoy.view.dialog.UserNameDialog
import java.io.File
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class RjEditProfileActivity : AppCompatActivity() {
    private var nickLabel: TextView? = null
    private var genderLabel: TextView? = null
    private var birthdayLabel: TextView? = null
    private var descLabel: TextView? = null
    private var portraitView: ImageView? = null

    /**
     * Object key for the portrait being uploaded. It is kept across retries so every attempt uses
     * the same name, and it is cleared only after setAvatar succeeds.
     */
    private var pendingKey : String? = null

    /**
     * Last cropped image, which showRetryDialog uploads again; it is cleared together with
     * pendingKey on success.
     */
    private var croppedFile: File? = null

    /**
     * Three asynchronous steps run in order: token, upload, then setAvatar. Every failure path
     * hides the loading dialog and shows the retry prompt.
     */
    private fun uploadPortrait(file: File) {
        // -Dridejoy.qiniu.up=http://host:port uploads there over plain http; unset, the SDK's zones
        val uploadHost = System.getProperty("ridejoy.qiniu.up")
        val config = if (uploadHost == null) Configuration.Builder().build() else Configuration.Builder().zone(FixedZone(arrayOf(uploadHost.substringAfter("://")))).useHttps(false).build()
        val uploadManager = UploadManager(config)
        if (pendingKey.isNullOrEmpty()) {
            // The object key is a random UUID signed with the current time
            val uuid = UUID.randomUUID().toString()
            val now = System.currentTimeMillis()
            // The UUID bytes are the HMAC data and the millisecond timestamp string is the HMAC
            // key; the encoded digest plus ".jpg" becomes the key.
            val signature = signHmacSha1(uuid.toByteArray(), now.toString().toByteArray())
            pendingKey = "$signature.jpg"
        }

        val key = pendingKey!!
        // The empty callback gives the dialog no action of its own; each completion branch below
        // hides it.
        val dialog = LoadingDialog(this) { }
        dialog.show()
        // The token is requested for this exact key, so the put below must use the same key.
        RideJoyApi.INSTANCE.getOssToken(key, { token ->
            // Qiniu reports a failed connection on its own thread; the views are touched on the main one
            uploadManager.put(file, key, token, UpCompletionHandler { key, info, response -> runOnUiThread {
                if (info.isOK) {
                    Log.i("qiniu", "Upload Success")
                    // The server is pointed at the new key only after the file upload reports
                    // success. The state is then cleared and the cached user info is fetched
                    // again.
                    UserApi.setAvatar(key, {
                        dialog.hide()
                        Log.i("demoapp", "上传头像成功 = $key")
                        CommonUtil.showToast(this, "头像修改成功")
                        pendingKey = null
                        croppedFile = null
                        AccountManager.instance.fetchUserInfo(this)
                    }, {
                        dialog.hide()
                        showRetryDialog()
                    })
                } else {
                    Log.i("qiniu", "Upload Fail")
                    dialog.hide()
                    showRetryDialog()
                }
            } }, null)
        }, {
            dialog.hide()
            showRetryDialog()
        })
    }

    /**
     * Retry calls uploadPortrait again with croppedFile; if that is null, nothing happens. Cancel
     * leaves pendingKey set, so a later upload still reuses the old key.
     */
    private fun showRetryDialog() {
        AlertDialog.Builder(this)
                .setTitle("上传失败")
                .setMessage("上传头像失败，是否重试")
                .setPositiveButton("重试") { dialog, which ->
                    val file = croppedFile
                    if (file != null) {
                        uploadPortrait(file)
                    }
                }
                .setNegativeButton("取消", { dialog, which ->  })
                .create().show()
    }

    /**
     * The key bytes feed an HmacSHA1 key spec, and the digest of data is URL-safe Base64 encoded.
     * Mac.getInstance throws if the provider lacks HmacSHA1.
     */
    fun signHmacSha1(data: ByteArray, key: ByteArray): String {
        val signingKey = SecretKeySpec(key, "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(signingKey)
        return UrlSafeBase64.encodeToString(mac.doFinal(data))
    }

    fun back(view: View) {
        finish()
    }

    fun changePortrait(view: View) {
        val intent  = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg")
        // Request code 401 is matched by the first branch of onActivityResult.
        startActivityForResult(intent, 401)
    }

    fun modifyBirthday(view: View) {
        // The callback reads the user again from AccountManager. It only updates the label for a
        // positive birthDate, so the old text stays otherwise.
        BirthdayDialog(this) {
            val user = AccountManager.instance.user ?: return@BirthdayDialog
            val year = user.birthDate
            if (year > 0) {
                birthdayLabel!!.text = CommonUtil.formatDate(year, "-")
            }
        }.show()
    }

    fun modifyDesc(view: View) {
        // If no user is cached, the callback returns and leaves the label unchanged; the gender
        // and name dialogs below work the same way.
        ModifyDescriptionDialog(this){
            val user = AccountManager.instance.user ?: return@ModifyDescriptionDialog
            descLabel!!.text = user.description
        }.show()
    }

    fun modifyGender(view: View) {
        GenderDialog(this) {
            val user = AccountManager.instance.user ?: return@GenderDialog
            genderLabel!!.text = user.genderText
        }.show()
    }

    fun modifyName(view: View) {
        UserNameDialog(this) {
            val user = AccountManager.instance.user ?: return@UserNameDialog
            nickLabel!!.text = user.name
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                401 -> {
                    if (data != null) {
                        val uri = data.data
                        if (uri != null) {
                            // The crop is forced square: at least 100x100, with 200x200 requested.
                            // Its result is handled in the ImageCropper.REQUEST_CODE branch.
                            ImageCropper.activity(uri)
                                    .minResultSize(100, 100)
                                    .aspectRatio(1, 1)
                                    .requestedSize(200, 200)
                                    .start(this)
                        }
                    }
                }
                ImageCropper.REQUEST_CODE -> {
                    if (data != null) {
                        val result = ImageCropper.getActivityResult(data)
                        val uri = result.uri
                        LogUtil.log("Crop", "image uri = $uri")
                        // If the stream cannot be opened, or the image fails to decode, the bitmap
                        // is null and the portrait view is cleared.
                        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                        portraitView!!.setImageBitmap(bitmap)

                        // The crop result is treated as a local file, and its path is kept so a
                        // retry can re-upload it.
                        val file = File(uri.path)
                        croppedFile = file
                        uploadPortrait(file)
                    }
                }
            }
        }
        if (requestCode != 401 || resultCode != RESULT_OK || intent == null) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        val title: TextView = findViewById(R.id.rj_navigation_title_label)
        title.setText("个人资料")

        nickLabel = findViewById(R.id.item2_user_nick_label)
        genderLabel = findViewById(R.id.item3_user_gender_label)
        birthdayLabel = findViewById(R.id.item4_user_birthday_label)
        descLabel = findViewById(R.id.item5_user_desc_label)
        portraitView = findViewById(R.id.my_portrait_view)

        // With no signed-in user, every label keeps its layout default.
        val user = AccountManager.instance.user ?: return

        nickLabel!!.text = user.name
        descLabel!!.text = user.description
        val year = user.birthDate
        // A birthDate of zero or less blanks the label; otherwise it is formatted with "-" as the
        // separator.
        birthdayLabel!!.text = if (year <= 0) null else CommonUtil.formatDate(year, "-")

        // Gender code 0 maps to the male string and 1 to the female string; any other value blanks
        // the label.
        when (user.gender) {
            0 -> genderLabel!!.text = resources.getString(R.string.title_male)
            1 -> genderLabel!!.text = resources.getString(R.string.title_female)
            else -> genderLabel!!.text = null
        }

        val url = user.portraitUrl
        // A null or empty URL falls back to the bundled default portrait.
        if (url.isNullOrEmpty()) {
            portraitView!!.setImageResource(R.drawable.default_user_portrait)
        } else {
            CommonUtil.loadImage(portraitView!!, user.portraitUrl!!, 0)
        }
    }

    companion object
}
