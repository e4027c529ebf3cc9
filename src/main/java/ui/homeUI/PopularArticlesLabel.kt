/*
 * Sets a search label row's text to the localized popular-articles string resource.
 */
package ui.homeUI

import android.view.View
import android.widget.TextView
import com.konektr.android.R

internal val PopularArticlesLabel: (View) -> Unit =  {
    view ->
    view.findViewById<TextView>(R.id.search_articles_label_tw).text =
        view.context.getString(R.string.search_popular_articles)
}
