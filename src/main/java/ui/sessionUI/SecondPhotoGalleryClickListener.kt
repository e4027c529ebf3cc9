package ui.sessionUI

import android.view.View

import ui.addArticleUI.photoGallery

/**
 * Same behaviour as PhotoGalleryClickListener, so it can be attached to another view.
 */
class SecondPhotoGalleryClickListener(private val registration: View): View.OnClickListener{
    override fun onClick(v: View?) {
        // Pick a single photo from the gallery
        registration.photoGallery(1)
    }
}
