// Stands in for Matisse (com.zhihu.matisse.Matisse), the media picker: picks through the system's content picker.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zhihu.matisse.engine.impl.GlideEngine

class Matisse private constructor(private val activity: Activity) {

    companion object {
        fun from(activity: Activity) = Matisse(activity)

        /**
         * The items of a pick result: every item of a multiple pick, else the one picked.
         */
        fun obtainResult(data: Intent?): List<Uri> {
            val clip = data?.clipData ?: return listOfNotNull(data?.data)
            return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        }
    }

    fun choose(mimeTypes: Set<MimeType>) = Pick(mimeTypes)

    /**
     * The system picker shows its own thumbnails and previews, so only the types and the count
     * shape its request.
     */
    inner class Pick(private val mimeTypes: Set<MimeType>) {
        private var maxSelectable = 1

        fun showSingleMediaType(single: Boolean) = this
        fun countable(countable: Boolean) = this
        fun maxSelectable(count: Int) = apply { maxSelectable = count }
        fun minSelectable(count: Int) = this
        fun thumbnailScale(scale: Float) = this
        fun imageEngine(engine: GlideEngine) = this
        fun showPreview(show: Boolean) = this

        fun forResult(requestCode: Int) {
            val types = mimeTypes.map { it.toString() }.toTypedArray()
            val family = types.map { it.substringBefore('/') }.distinct().singleOrNull()
            activity.startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(family?.let { "$it/*" } ?: "*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, types)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1),
                requestCode
            )
        }
    }
}
