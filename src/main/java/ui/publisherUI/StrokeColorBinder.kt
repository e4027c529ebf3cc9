/*
 * Sets the publisher card's stroke colour from the publisher's presenter status and redraws the
 * card.
 */
package ui.publisherUI

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.konektr.android.R
import common.NestedScope
import core.streaming.streaming.messages.PresenterStatus

internal class StrokeColorBinder(
    private val publisherUserId: Long,
    private val view: View,
) : (NestedScope, Map<Long, PresenterStatus>) -> Unit {
    override fun invoke(nestScope: NestedScope, t: Map<Long, PresenterStatus>) {
        // A missing publisher defaults to NO_ROOM, so it gets the alpha colour, as do CO_STREAMING
        // and any other status.
        val presenterStatus = t[publisherUserId] ?: PresenterStatus.NO_ROOM
        view.findViewById<MaterialCardView>(R.id.cardView).apply {
            strokeColor =
                ContextCompat.getColor(
                    view.context, when(presenterStatus) {
                        PresenterStatus.STREAMING -> R.color.tirisfal_lime
                        PresenterStatus.IDLE -> R.color.pale_marigold
                        else -> R.color.alpha
                    }
                )
        }
        // The card is looked up again and invalidated so the new stroke is drawn.
        view.findViewById<MaterialCardView>(R.id.cardView).invalidate()
    }
}
