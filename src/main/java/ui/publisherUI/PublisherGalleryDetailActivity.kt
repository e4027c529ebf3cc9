/*
 * Screen that inflates the publisher_gallery_detail layout and lets publisherGalleryDetailView
 * build its content through contentView.
 */
package ui.publisherUI

import android.view.View
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class PublisherGalleryDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentView(R.layout.publisher_gallery_detail, View::publisherGalleryDetailView)
    }
}
