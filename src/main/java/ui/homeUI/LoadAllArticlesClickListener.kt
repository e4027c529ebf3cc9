/*
 * Turns a click into a LoadAllArticlesList message carrying the selected categories, sent through
 * showAs.
 */
package ui.homeUI

import android.view.View
import core.ArticlesMsg
import core.send

class LoadAllArticlesClickListener(
    private val showAs : View,
    private val categoriesSelected : Set<Int>) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The clicked view is ignored, so a null view still sends through showAs.
        showAs.send(ArticlesMsg.LoadAllArticlesList(categoriesSelected))
    }
}
