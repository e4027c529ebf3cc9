/*
 * Writes a loaded video call tariff into the rate text on the article detail screen, and ignores
 * loading and failure states.
 */
package ui.articlesUI

import android.view.View
import android.widget.TextView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError

class ArticleDetailCallRate(
    private val articleDetailView: View
) : (NestedScope, State<out ApiError, DataBundle<Double>>) -> Unit {

    override fun invoke(scope: NestedScope, callTariff: State<out ApiError, DataBundle<Double>>) {
        if (callTariff is State.Value) {

            try {
                val callRateBlock = articleDetailView.findViewById<TextView>(R.id.article_detail_video_call_rate_text)
                if (callRateBlock.visibility == View.VISIBLE) {
                    // The Double is truncated toward zero by toInt, so a tariff of 2.9 shows as
                    // "2". The text is only updated while the rate block is visible.
                    callRateBlock.text = callTariff.value.data.toInt().toString()
                }

            } catch (ex: NoSuchMethodError) {
            }
        }
    }
}
