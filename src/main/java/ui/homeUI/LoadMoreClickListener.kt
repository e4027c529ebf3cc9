package ui.homeUI

import android.view.View
import core.ArticlesMsg
import core.send

/**
 * Asks only for the next page (the feed's unless another list's is given); the message carries no
 * categories or gender.
 */
public class LoadMoreClickListener(private val itemView: View, private val loadMore: ArticlesMsg = ArticlesMsg.LoadMoreAllArticlesList) : View.OnClickListener {
    override fun onClick(it: View) {
        itemView.send(loadMore)
    }
}
