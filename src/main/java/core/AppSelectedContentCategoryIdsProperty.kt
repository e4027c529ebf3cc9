/*
 * Property reference that returns the selectedContentCategoryIds set from an AppState; a receiver
 * that is not an AppState fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppSelectedContentCategoryIdsProperty : PropertyReference1Impl(AppState::class.java,
	  "selectedContentCategoryIds", "getSelectedContentCategoryIds()Ljava/util/Set;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).selectedContentCategoryIds
	}
}
