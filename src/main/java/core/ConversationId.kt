/*
 * Wraps a conversation's string id as its own type; being a data class, it compares by that
 * string.
 */
package core

data class ConversationId(val id: String)
