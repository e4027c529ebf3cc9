/*
 * Opens the publisher's gallery detail at the stored index when clicked, using the constructor's
 * view rather than the clicked one.
 */
package ui.publisherUI

import android.view.View
import core.PublisherDetail

class GalleryClickListener(
    private val view: View,
    private val publisher: PublisherDetail,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        view.startPublisherGalleryDetailActivity(publisher.gallery, index)
    }
}
