/*
 * When given true, loads the image returned by getLastImageFromGallery into the galleryPicker
 * view; false leaves it untouched.
 */
package ui.streamingUI

import android.view.View
import android.widget.ImageView
import app.common.extensions.loadUserAvatar
import com.konektr.android.R
import common.NestedScope
import common.extensions.getLastImageFromGallery

class GalleryPreviewBinder(private val view: View) : (NestedScope, Boolean) -> Unit {
    override fun invoke(scope: NestedScope, it: Boolean) {
        if (it) {
            // A null result, such as when no image is found, skips loading and keeps the picker's
            // current image.
            view.context.getLastImageFromGallery()?.let { uri ->
                view.findViewById<ImageView>(R.id.galleryPicker)
                    .loadUserAvatar(uri.toString())
            }
        }
    }
}
