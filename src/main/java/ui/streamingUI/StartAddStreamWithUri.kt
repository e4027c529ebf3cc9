/*
 * Finishes the current screen, then starts AddStreamActivity for the received Uri using the view's
 * context.
 */
package ui.streamingUI

import android.net.Uri
import android.view.View
import common.NestedScope
import common.extensions.finish

class StartAddStreamWithUri(private val view: View) : (NestedScope, Uri) -> Unit {
  override fun invoke(scope: NestedScope, uri: Uri) {
    view.finish()

    AddStreamActivity.start(view.context, uri)
  }
}
