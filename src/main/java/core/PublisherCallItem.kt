/*
 * Describes a publisher entry for calls; every field except id is nullable, so readers must handle
 * missing values.
 */
package core

data class PublisherCallItem(
    val id: UserId,
    val username: String?,
    val image: String?,
    val claps: Long?,
    val callTariff: Long?
)
