/*
 * Maps one JSON node to an article through parsePublisherArticle, just as PublisherArticlesParser
 * does.
 */
package core

import common.Json

object PublisherDetailArticleParser: (Json) -> PublisherDetailArticle {
    override fun invoke(json: Json): PublisherDetailArticle = parsePublisherArticle(json)
}
