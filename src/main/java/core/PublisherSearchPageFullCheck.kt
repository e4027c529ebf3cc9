/*
 * Treats a publisher search page as full only when exactly 20 items came back.
 */
package core

object PublisherSearchPageFullCheck: (PublisherSearchResult) -> Boolean {
    override fun invoke(result: PublisherSearchResult): Boolean = result.items.size == 20
}
