/*
 * Screen that inflates the publisher_detail_all_articles layout and lets publisherAllArticlesView
 * build its content through contentView.
 */
package ui.publisherUI

import android.view.View
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class PublisherAllArticlesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentView(R.layout.publisher_detail_all_articles, View::publisherAllArticlesView)
    }
}
