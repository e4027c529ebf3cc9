/*
 * Produces ContentPhotoRemoved carrying an empty list wrapped by common.value.
 */
package core

import common.value

internal object ContentPhotoRemovedProvider : () -> ArticlesFormMsg.ContentPhotoRemoved {
    override fun invoke() =
        ArticlesFormMsg.ContentPhotoRemoved(value(emptyList()))
}
