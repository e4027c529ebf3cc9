/*
 * Immutable banner record with an id, a media string and an optional destination URL.
 */
package core

data class Banners(
    val id: String,
    val media: String,
    val destinationUrl: String?
) {
    override fun toString(): String {
        return "Banners(id=$id, media=$media, destinationUrl=$destinationUrl)"
    }
}
