/*
 * Turns one JSON search result into a content item through mapContentItem.
 */
package core

import common.Json

object ContentSearchItemMapper : (Json) -> ContentSearchItem {
    override fun invoke(json: Json): ContentSearchItem {
        return mapContentItem(json)
    }
}
