/*
 * Wraps parsePublisherArticle as a function object that turns one JSON node into an article.
 */
package core

import common.Json

object PublisherArticlesParser: (Json) -> PublisherDetailArticle {
    override fun invoke(json: Json): PublisherDetailArticle = parsePublisherArticle(json)
}
