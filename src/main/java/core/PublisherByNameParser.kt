/*
 * Parses a publisher search response, passing the search query on to parsePublisherSearchItems,
 * whose result may be an ApiError.
 */
package core

import common.Either
import common.Json

class PublisherByNameParser(val query: String): (Json) -> Either<ApiError, PublisherSearchResult> {
    override fun invoke(json: Json): Either<ApiError, PublisherSearchResult> =
        parsePublisherSearchItems(json, query)
}
