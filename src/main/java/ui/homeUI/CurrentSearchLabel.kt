/*
 * Sets a search label row's text to the package-level currentSearchLabelString.
 */
package ui.homeUI

import android.view.View
import android.widget.TextView
import com.konektr.android.R

internal val CurrentSearchLabel: (View) -> Unit = { view ->
    view.findViewById<TextView>(R.id.search_articles_label_tw).text = currentSearchLabelString
}
