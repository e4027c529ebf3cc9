/*
 * Wraps parsePublisherCallItem as a function object that maps one JSON node to a
 * PublisherCallItem.
 */
package core

import common.Json

object PublisherCallItemParser: (Json) -> PublisherCallItem {
    override fun invoke(it: Json): PublisherCallItem = parsePublisherCallItem(it)
}
