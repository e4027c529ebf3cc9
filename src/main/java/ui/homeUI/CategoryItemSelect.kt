/*
 * Click handler that sends SelectFilterCategoryIds with the bound category's id through the item
 * view.
 */
package ui.homeUI

import android.view.View
import core.ArticleCategory
import core.ArticlesMsg
import core.send

class CategoryItemSelect(
    private val itemView: View,
    private val category: ArticleCategory
) : View.OnClickListener {
    override fun onClick(v: View) {
        itemView.send(ArticlesMsg.SelectFilterCategoryIds(category.id))
    }
}
