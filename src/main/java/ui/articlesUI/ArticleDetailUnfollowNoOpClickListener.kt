/*
 * Click listener that does nothing; the unfollow button gets it while a request is loading.
 */
package ui.articlesUI

import android.view.View

class ArticleDetailUnfollowNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        //No operation
    }
}
