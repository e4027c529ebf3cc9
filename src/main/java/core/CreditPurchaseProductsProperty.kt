/*
 * Reads AppState.creditsProducts through a property reference whose name and getter signature both
 * use that field.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object CreditPurchaseProductsProperty :
    PropertyReference1Impl(
        AppState::class.java,
        "creditsProducts", "getCreditsProducts()Lcommon/State;", 0
    ) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).creditsProducts
}
