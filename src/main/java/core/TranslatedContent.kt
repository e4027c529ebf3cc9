/*
 * Wraps one translated text as its own type, apart from plain strings.
 */
package core

data class TranslatedContent(val content: String)
