/*
 * Builds the launch of the crop screen. ActivityBuilder collects six ints into one array, in
 * pairs: minimum size, aspect ratio and requested size. start then sends that array and the source
 * uri to ImageCropActivity for a result.
 */
package com.ralvalor.android.app.ridejoy.util.crop

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens ImageCropActivity for an image. The crop comes back to onActivityResult with request code
 * 203 and RESULT_OK; getActivityResult reads it from the result intent.
 */
object ImageCropper {
    const val REQUEST_CODE = 203
    internal const val EXTRA_OPTIONS = "crop_options"

    fun activity(uri: Uri) = ActivityBuilder(uri)

    /**
     * data.data!! throws when the result intent carries no uri, so call this only for RESULT_OK.
     */
    fun getActivityResult(data: Intent) = ActivityResult(data.data!!)

    class ActivityResult(val uri: Uri)

    /**
     * Sizes are in pixels; an aspect ratio or requested size left at 0 keeps the image's own.
     */
    class ActivityBuilder(private val source: Uri) {
        private val options = IntArray(6)

        fun minResultSize(width: Int, height: Int) = set(0, width, height)

        fun aspectRatio(x: Int, y: Int) = set(2, x, y)

        fun requestedSize(width: Int, height: Int) = set(4, width, height)

        fun start(activity: Activity) {
            val intent = Intent(activity, ImageCropActivity::class.java)
            intent.data = source
            intent.putExtra(EXTRA_OPTIONS, options)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        // Writes a pair at index and index + 1, so calling the same setter again overwrites the
        // earlier pair.
        private fun set(index: Int, first: Int, second: Int): ActivityBuilder {
            options[index] = first
            options[index + 1] = second
            return this
        }
    }
}
