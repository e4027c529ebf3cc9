/*
 * Builds an article search item from the id, title and image string fields of one JSON result.
 */
package core

import common.Json
import common.get
import common.string

object ArticleSearchItemMapper : (Json) -> ArticelSearchItem {
    override fun invoke(json: Json): ArticelSearchItem {
        return ArticelSearchItem(
            ArticleId(json["id"].string),
            json["title"].string,
            json["image"].string)
    }
}
