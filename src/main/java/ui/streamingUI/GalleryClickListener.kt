package ui.streamingUI

import android.view.View
import ui.addArticleUI.gallery

class GalleryClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Request code for the picked gallery image.
        view.gallery(1201)
    }
}
