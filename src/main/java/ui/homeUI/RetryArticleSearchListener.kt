/*
 * On click, retries a failed article search by sending LoadArticles with the query captured when
 * the error row was built.
 */
package ui.homeUI

import android.view.View
import core.SearchMsg
import core.send

internal class RetryArticleSearchListener(
    private val showAsView: View,
    private val content: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        showAsView.send(SearchMsg.LoadArticles(content))
    }
}
