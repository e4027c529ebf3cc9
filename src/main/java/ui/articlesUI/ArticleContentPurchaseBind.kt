/*
 * Decides what happens when a user asks to buy an article's premium content, based on the session,
 * the article, a bottom sheet and the state of the user's available credits. A Basic session with
 * enough credits gets a confirm dialog that sends a buy-content message; otherwise the bottom
 * sheet opens. A Publisher session gets an error snackbar, and any other session does nothing.
 */
package ui.articlesUI

import android.util.Log
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.alert
import common.extensions.snack
import common.extensions.string
import common.getValueOrNull
import core.ApiError
import core.ArticleDetail
import core.ArticlesMsg
import core.Session
import core.send
import kotlin.Pair
import kotlin.jvm.internal.Lambda

internal class ArticleContentPurchaseBind(private val view: View) : Lambda<Unit>(2), ((NestedScope, Pair<Pair<Session, ArticleDetail>, Pair<BottomSheetDialog, State<ApiError, DataBundle<Int>>>>) -> Unit) {
    override fun invoke(bind: NestedScope, dstrPairTriple: Pair<Pair<Session, ArticleDetail>, Pair<BottomSheetDialog, State<ApiError, DataBundle<Int>>>>) {
        val (articleSession, articleDetail) = dstrPairTriple.component1()

        val (bs, availCreditState) = dstrPairTriple.component2()

        val price = articleDetail.price
        Log.d("ArticleDetailTriple", price.toString())

        when(articleSession) {
            is Session.Basic -> {
                // Credits fall back to 0 when the state holds no value, so a balance that is still
                // loading or failed leads to the bottom sheet.
                val currentAvailCredits = availCreditState.getValueOrNull()?.data ?: 0
                // The check is strictly greater: with 5 credits and a price of 5 the bottom sheet
                // opens. The price must be non-null here, or !! throws.
                if(currentAvailCredits > price!!) {
                    view.alert(view.string(R.string.premium_content_purchase_description, price), R.string.article_buy_video_dialog_possitive) {
                        view.send(ArticlesMsg.BuyArticleContent(articleDetail))
                    }
                } else {
                    bs.show()
                }
            }
            is Session.Publisher -> {
                view.snack(view.string(R.string.article_detail_publisher_purchase_error))
            }
            else -> {}
        }
    }
}
