/*
 * Screen that inflates the publisher_detail_gallery layout and lets publisherGalleryView build its
 * content through contentView.
 */
package ui.publisherUI

import android.view.View
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class PublisherGalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentView(R.layout.publisher_detail_gallery, View::publisherGalleryView)
    }
}
