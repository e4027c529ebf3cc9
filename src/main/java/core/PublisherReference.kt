/*
 * Pairs a referenced user id with a last-access timestamp that may be null.
 */
package core

data class PublisherReference(
    val refUserId: Long,
    val lastAccessTimestamp: Long?
)
