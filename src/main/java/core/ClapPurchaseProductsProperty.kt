/*
 * Exposes AppState.clapPurchaseProducts through a property reference, so code can read it from any
 * given AppState.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ClapPurchaseProductsProperty :
    PropertyReference1Impl(AppState::class.java, "clapPurchaseProducts", "getClapPurchaseProducts()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).clapPurchaseProducts
}
