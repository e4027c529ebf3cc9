/*
 * Names the three searchable kinds: content, articles and users.
 */
package core

enum class SearchType { CONTENT, ARTICLES, USERS }
