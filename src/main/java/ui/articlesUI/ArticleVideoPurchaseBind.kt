/*
 * Handles a request to buy an article's video. While the first video is still converting it only
 * shows a processing snackbar and stops. Otherwise it compares two availability figures and either
 * opens a confirm dialog that sends a buy-video message or shows the bottom sheet. Premium and
 * Basic sessions follow the same path, publishers get an error snackbar, other sessions do
 * nothing, and the NestedScope argument is not used.
 */
package ui.articlesUI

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
import kotlin.Triple
import kotlin.jvm.internal.Lambda

internal class ArticleVideoPurchaseBind(
    private val view: View
) : Lambda<Unit>(2),
    (NestedScope, Pair<Pair<Session, ArticleDetail>, Triple<BottomSheetDialog, State<ApiError, DataBundle<Double>>, State<ApiError, DataBundle<Int>>>>) -> Unit {

    override fun invoke(
        bind: NestedScope,
        dstrPairTriple: Pair<Pair<Session, ArticleDetail>, Triple<BottomSheetDialog, State<ApiError, DataBundle<Double>>, State<ApiError, DataBundle<Int>>>>
    ) {
        val (session, articleDetail) = dstrPairTriple.component1()
        val (bs, availLocalState, availPremiumState) = dstrPairTriple.component2()

        // Only the first video is checked. An article with no videos skips the processing guard
        // and goes straight to the session check.
        val video = articleDetail.videos.firstOrNull()
        if (video != null && !video.isConverted) {
            view.context.getString(R.string.video_processing).also { view.snack(it) }
            return
        }

        when (session) {
            is Session.Premium -> {
                val premiumVideoAvailable = availPremiumState.getValueOrNull()?.data ?: 0
                // The Double is truncated, so 2.9 becomes 2. A missing value on either side counts
                // as 0.
                val localAvailValue = availLocalState.getValueOrNull()?.data?.toInt() ?: 0
                // With 3 premium and 2 local the confirm dialog opens. With 2 and 2 the bottom
                // sheet is shown instead.
                if (premiumVideoAvailable > localAvailValue) {
                    view.alert(
                        view.string(R.string.article_buy_video_dialog_message),
                        R.string.article_buy_video_dialog_possitive
                    ) {
                        view.send(ArticlesMsg.BuyArticleVideo(articleDetail))
                    }
                } else {
                    bs.show()
                }
            }
            is Session.Basic -> {
                // This uses the same comparison as the Premium branch, including the 0 fallbacks.
                val premiumVideoAvailable = availPremiumState.getValueOrNull()?.data ?: 0
                val localAvailValue = availLocalState.getValueOrNull()?.data?.toInt() ?: 0
                if (premiumVideoAvailable > localAvailValue) {
                    view.alert(
                        view.string(R.string.article_buy_video_dialog_message),
                        R.string.article_buy_video_dialog_possitive
                    ) {
                        view.send(ArticlesMsg.BuyArticleVideo(articleDetail))
                    }
                } else {
                    bs.show()
                }
            }
            is Session.Publisher -> {
                view.snack(view.string(R.string.article_detail_publisher_purchase_error))
            }
            else -> Unit
        }
    }
}
