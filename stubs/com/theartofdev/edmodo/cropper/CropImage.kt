// Stands in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper.CropImage): starts
// CropImageActivity on an image and reads the cropped image's uri from its result.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 7002

    fun activity(uri: Uri) = ActivityBuilder(uri)

    /** Read on RESULT_OK, whose data holds the cropped image. */
    fun getActivityResult(data: Intent?) = ActivityResult(data!!.data!!)

    class ActivityBuilder(private val source: Uri) {
        fun start(activity: Activity) = activity.startActivityForResult(
            Intent(activity, CropImageActivity::class.java).setData(source), CROP_IMAGE_ACTIVITY_REQUEST_CODE
        )
    }

    class ActivityResult(val uri: Uri)
}
