/*
 * Groups three optional image URLs, one each for medium, thumbnail and large sizes.
 */
package core

data class ImageHolder(
    val mediumUrl: String?,
    val thumbUrl: String?,
    val largeUrl: String?,
)
