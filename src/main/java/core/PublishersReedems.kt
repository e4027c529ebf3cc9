/*
 * Wraps a list of PublisherHistoryReedem entries in one value.
 */
package core

data class PublishersReedems(
    val reedems: List<PublisherHistoryReedem>
)
