package ui

/**
 * A language the chat can be translated to: its display name and its translation code.
 */
data class Language(val name: String, val key: String)
