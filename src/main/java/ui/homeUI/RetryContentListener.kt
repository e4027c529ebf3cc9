/*
 * On click, retries a failed content load by sending LoadContentItemList with the category set
 * captured for the error row.
 */
package ui.homeUI

import android.view.View
import core.SearchMsg
import core.send

internal class RetryContentListener(
    private val showAsView: View,
    private val categories: Set<Int>
) : View.OnClickListener {

    override fun onClick(view: View) {
        showAsView.send(SearchMsg.LoadContentItemList(categories))
    }
}
