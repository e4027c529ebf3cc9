/*
 * Each click sends LoadMoreContentItemList with the category set that was captured at
 * construction.
 */
package ui.homeUI

import android.view.View
import core.SearchMsg
import core.send

internal class LoadMoreContentClickListener(
    private val anchor: View,
    private val categories: Set<Int>
) : View.OnClickListener {
    override fun onClick(v: View?) = anchor.send(SearchMsg.LoadMoreContentItemList(categories))
}
