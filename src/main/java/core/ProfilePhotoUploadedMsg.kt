/*
 * Wraps the upload result, either an error or the uploaded photo, unchanged in a
 * UserMsg.ProfilePhotoUploaded message.
 */
package core

import common.Either

internal object ProfilePhotoUploadedMsg : (Either<ApiError, ArticleDraftPhoto>) -> UserMsg.ProfilePhotoUploaded {
    override fun invoke(it: Either<ApiError, ArticleDraftPhoto>): UserMsg.ProfilePhotoUploaded {
        return UserMsg.ProfilePhotoUploaded(it)
    }
}
