/*
 * Pairs a list of search items with the query, which may be null.
 */
package core

data class PublisherSearchResult(
    val items: List<PublisherSearchItem>,
    val query: String?
)
