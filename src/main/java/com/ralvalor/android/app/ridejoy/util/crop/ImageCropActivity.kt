/*
 * Lets the user confirm a centre crop of an image before it is returned to the caller. onCreate
 * reads the six options from the intent and decodes the image at a reduced sample size that is
 * just large enough for the biggest size asked for. It then crops and scales the image once and
 * keeps the result in cropped, which confirm saves.
 */
package com.ralvalor.android.app.ridejoy.util.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import java.io.File
import java.io.FileOutputStream

/**
 * Shows the image of the intent's data cut to the centre of the aspect ratio and scaled to the
 * requested size (never under the minimum). Confirm writes it as a JPEG in the cache dir and
 * returns its file uri as the result's data; cancel returns RESULT_CANCELED.
 */
class ImageCropActivity : AppCompatActivity() {
    /**
     * Null until onCreate finishes, and stays null when the image could not be read.
     */
    private var cropped: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)
        // Without the extra, every option is 0: no minimum, no aspect ratio and no requested size.
        val options = intent.getIntArrayExtra(ImageCropper.EXTRA_OPTIONS) ?: IntArray(6)
        // need is the largest of the minimum and requested sides; for example, a minimum of
        // 300x300 and a request of 800x600 give 800. intent.data!! throws when the intent carries
        // no uri.
        val source = decode(intent.data!!, maxOf(options[0], options[1], options[4], options[5]))
        if (source == null) {
            CommonUtil.showToast(this, "无法读取图片")
            finish()
            return
        }
        cropped = crop(source, options)
        findViewById<ImageView>(R.id.crop_preview_view)!!.setImageBitmap(cropped)
    }

    fun confirm(view: View) {
        val bitmap = cropped ?: return
        // Each file is named by the current millisecond and written at JPEG quality 90.
        val file = File(cacheDir, "crop_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }

    fun cancel(view: View) {
        finish()
    }

    /**
     * Decodes at the largest power-of-two reduction whose shorter side still covers `need` pixels.
     */
    private fun decode(uri: Uri, need: Int): Bitmap? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        // Example: a 4000x3000 image with need 800 tests 3000/2=1500, so the size doubles to 2. It
        // then tests 3000/4=750 and stops, so the image decodes at inSampleSize 2, about
        // 2000x1500.
        while (minOf(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxOf(need, 1)) {
            options.inSampleSize *= 2
        }
        return contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
    }

    /**
     * options: minimum width and height, aspect x and y, requested width and height.
     */
    private fun crop(source: Bitmap, options: IntArray): Bitmap {
        var width = source.width
        var height = source.height
        val aspectX = options[2]
        val aspectY = options[3]
        if (aspectX > 0 && aspectY > 0) {
            // The products are taken as Long so large sides cannot overflow the comparison.
            // Example: 2000x1500 at aspect 1:1 gives 2000 > 1500, so width becomes 1500 and the
            // crop starts 250 pixels in from the left.
            if (width.toLong() * aspectY > height.toLong() * aspectX) {
                width = maxOf(height * aspectX / aspectY, 1)
            } else {
                height = maxOf(width * aspectY / aspectX, 1)
            }
        }
        val centre = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        val outWidth = maxOf(if (options[4] > 0) options[4] else width, options[0])
        val outHeight = maxOf(if (options[5] > 0) options[5] else height, options[1])
        return Bitmap.createScaledBitmap(centre, outWidth, outHeight, true)
    }
}
