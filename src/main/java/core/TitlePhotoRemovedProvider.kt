/*
 * Produces TitlePhotoRemoved carrying an empty list wrapped by common.value.
 */
package core

import common.value

internal object TitlePhotoRemovedProvider : () -> ArticlesFormMsg.TitlePhotoRemoved {
    override fun invoke() =
        ArticlesFormMsg.TitlePhotoRemoved(value(emptyList()))
}
