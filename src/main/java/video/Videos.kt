package video

import android.content.ContentResolver
import android.net.Uri
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.cleanLoad
import common.get
import common.io
import common.json
import common.jsonBody
import common.load
import common.loadFinished
import common.mapItems
import common.noIo
import common.string
import core.AWS
import core.ApiError
import core.AppState
import core.Msg
import core.Token
import core.VideosMsg
import core.headers
import core.parse
import core.server
import core.withToken
import effects.runHttp
import okhttp3.Response

/**
 * Files are uploaded through URLs the server signs for them: GetPresignedUri asks for one per
 * file, UploadWithPresigned puts a file to its signed URL. The upload's state is the room draft's,
 * which the signed files belong to.
 */
fun AppState.updateVideos(
    http: (Http) -> Either<HttpError, Response>,
    m: VideosMsg
): Pair<AppState, IO<Msg>> = when (m) {
    // Signed URLs serve one upload each, so earlier ones are dropped rather than kept on show.
    is VideosMsg.GetPresignedUri -> withToken { token ->
        presignedUri.cleanLoad(getPresignedUris(http, m.files, token, VideosMsg::PresignedUriLoaded))
            .let { (s, io) -> copy(presignedUri = s) to io }
    }
    is VideosMsg.PresignedUriLoaded -> copy(presignedUri = presignedUri.loadFinished(m.result)) to noIo
    is VideosMsg.UploadWithPresigned -> roomDraft.awsSigned
        .load({ true }, uploadWithPresigned(m.presignedUri, m.contentResolver, m.fileUri, VideosMsg::PresignedUploaded))
        .let { (s, io) -> copy(roomDraft = roomDraft.copy(awsSigned = s)) to io }
    is VideosMsg.PresignedUploaded -> copy(roomDraft = roomDraft.copy(awsSigned = roomDraft.awsSigned.loadFinished(m.result))) to noIo
}

fun getPresignedUris(
    http: (Http) -> Either<HttpError, Response>,
    files: List<PresignedFileRequest>,
    token: Token,
    toMsg: (Either<ApiError, List<PresignedFileResponse>>) -> Msg
): IO<Msg> = io {
    toMsg(Http.Post(server("files/presigned"), headers(token), jsonBody {
        "files"..files.map { json { "name"..it.name; "mimeType"..it.mimeType } }
    }).runHttp(http) { parse { mapItems { PresignedFileResponse(it["signedUrl"].string, it["url"].string) } } })
}

fun uploadWithPresigned(presignedUri: Uri, contentResolver: ContentResolver, fileUri: Uri, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    io { toMsg(AWS.uploadUsingPresigned(presignedUri, contentResolver, fileUri)) }
