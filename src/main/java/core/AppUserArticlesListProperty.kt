/*
 * Property reference that returns userArticlesList from an AppState; a receiver of any other type
 * fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppUserArticlesListProperty : PropertyReference1Impl(AppState::class.java, "userArticlesList", "getUserArticlesList()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).userArticlesList
	}
}
