// Stands in for uCrop (com.yalantis.ucrop.UCrop): starts UCropActivity on a source and a destination image and
// reads the destination back from its result.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri

class UCrop private constructor(private val intent: Intent) {

    companion object {
        const val REQUEST_CROP = 7001
        internal const val EXTRA_SOURCE = "ucrop.source"
        internal const val EXTRA_OUTPUT = "ucrop.output"
        internal const val EXTRA_MAX_WIDTH = "ucrop.maxWidth"
        internal const val EXTRA_MAX_HEIGHT = "ucrop.maxHeight"

        fun of(source: Uri, destination: Uri) =
            UCrop(Intent().putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_OUTPUT, destination))

        fun getOutput(result: Intent): Uri? = result.getParcelableExtra(EXTRA_OUTPUT)
    }

    fun withMaxResultSize(width: Int, height: Int) =
        apply { intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height) }

    fun start(activity: Activity) =
        activity.startActivityForResult(intent.setClass(activity, UCropActivity::class.java), REQUEST_CROP)
}
