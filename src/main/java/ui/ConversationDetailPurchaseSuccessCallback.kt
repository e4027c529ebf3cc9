/*
 * Does nothing when invoked; it is passed as the purchase success dialog's callback.
 */
package ui

import kotlin.Unit

internal object ConversationDetailPurchaseSuccessCallback : () -> Unit {

  override fun invoke(){}
}
