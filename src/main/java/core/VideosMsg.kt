/*
 * Messages for a presigned video upload, kept as data: a request for URIs for some files, the
 * loaded result, an upload of one local file to one URI, and its result.
 */
package core

import android.content.ContentResolver
import android.net.Uri

import common.Either

import video.PresignedFileRequest
import video.PresignedFileResponse

sealed class VideosMsg : Msg() {
  data class GetPresignedUri(val files: List<PresignedFileRequest>) : VideosMsg()
  /**
   * The Either holds an ApiError or one response list.
   */
  data class PresignedUriLoaded(val result: Either<ApiError, List<PresignedFileResponse>>) : VideosMsg()
  data class UploadWithPresigned(val presignedUri: Uri, val contentResolver: ContentResolver, val fileUri: Uri) : VideosMsg()
  data class PresignedUploaded(val result: Either<ApiError, Unit>) : VideosMsg()
}
