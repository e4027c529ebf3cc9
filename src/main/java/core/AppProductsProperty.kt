/*
 * Property reference whose get returns appProducts from the receiver after casting it to AppState.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object AppProductsProperty :
    PropertyReference1Impl(AppState::class.java, "appProducts", "getAppProducts()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).appProducts
}
