package ui.sessionUI

import android.view.View

import ui.addArticleUI.photoGallery

/**
 * Opens the gallery for the registration photo. It behaves like SecondPhotoGalleryClickListener.
 */
class PhotoGalleryClickListener(private val registration: View): View.OnClickListener{
    override fun onClick(v: View?) {
        // Pick a single photo from the gallery
        registration.photoGallery(1)
    }
}
