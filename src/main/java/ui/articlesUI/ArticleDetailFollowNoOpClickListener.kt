/*
 * Click listener that does nothing; the follow button gets it while a request is loading.
 */
package ui.articlesUI

import android.view.View

class ArticleDetailFollowNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        //No operation
    }
}
