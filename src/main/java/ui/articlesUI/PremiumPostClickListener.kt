/*
 * Click handler that emits the session and article it was built with on the delegate's premium
 * post subject, once per click.
 */
package ui.articlesUI

import android.view.View
import core.ArticleDetail
import core.Session

class PremiumPostClickListener(
    private val delegate: ArticleDetailActionsDelegate,
    private val session: Session,
    private val articleData: ArticleDetail
) : View.OnClickListener {

    override fun onClick(view: View) {
        delegate.onPremiumPostContentClick.onNext(
            session to articleData
        )
    }

}
