/*
 * Click handler for an article row's call control: it sends a video-call tariff load message for
 * the item's publisher, then calls tryPublisherCall.
 */
package ui.homeUI

import android.view.View
import core.ArticleItem
import core.CallMsg
import core.send
import io.reactivex.subjects.PublishSubject

class ArticleItemAltCallPublisher(
    private val itemView: View,
    private val item: ArticleItem,
    private val onPublisherCall: PublishSubject<Unit>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The tariff request goes out before the call attempt on every click.
        itemView.send(CallMsg.LoadVideoCallTariff(item.publisher.id))
        itemView.tryPublisherCall(item.publisher, onPublisherCall)
    }
}
