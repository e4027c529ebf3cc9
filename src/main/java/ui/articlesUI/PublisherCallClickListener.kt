/*
 * Emits Unit on the shared publisher call subject on every click.
 */
package ui.articlesUI

import android.view.View
import ui.onPublisherCall

class PublisherCallClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        onPublisherCall.onNext(Unit)
    }
}
