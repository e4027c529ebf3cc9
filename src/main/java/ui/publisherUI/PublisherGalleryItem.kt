/*
 * Holds one gallery image with its index and whether it is the last item.
 */
package ui.publisherUI

data class PublisherGalleryItem(val image: String, val index: Int, val isLast: Boolean)
