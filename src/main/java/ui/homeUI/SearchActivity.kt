/*
 * Screen that calls contentView with the home_search layout and View::search.
 */
package ui.homeUI

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class SearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.home_search, View::search)
    }
}
