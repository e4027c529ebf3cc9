/*
 * Property reference reading contentSearchList from AppState after casting the receiver passed to
 * get.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ContentSearchListProperty :
    PropertyReference1Impl(AppState::class.java, "contentSearchList", "getContentSearchList()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).contentSearchList
}
