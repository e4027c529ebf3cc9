/*
 * Sealed subtype of Msg grouping notification messages; it declares no members of its own.
 */
package core

sealed class NotificationMsg : Msg()
