/*
 * Wraps a single integer notification count in an immutable value type.
 */
package core

data class NotificationCount(
    val count: Int
)
