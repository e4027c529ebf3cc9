package ui.homeUI

import android.view.View
import core.ArticlesMsg
import core.send

class LoadAllArticlesClickListener(
    private val showAs : View,
    private val categoriesSelected : Set<String>) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Sends via showAs, ignoring the clicked view; categories are fixed at construction.
        send(showAs, ArticlesMsg.LoadAllArticlesList(categoriesSelected))
    }
}
