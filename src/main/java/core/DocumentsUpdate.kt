package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.get
import common.load
import common.loadFinished
import common.noIo
import common.string
import okhttp3.Response

/**
 * A document is the URL of a file to open; a content is a translated text under a key.
 */
fun AppState.updateDocuments(
    http: (Http) -> Either<HttpError, Response>,
    m: DocumentMsg
): Pair<AppState, IO<Msg>> = when (m) {
    // The terms are also read before anyone has signed in, so this one goes without a session too.
    is DocumentMsg.LoadDocument -> document.load(loader = getDocument(http, m.ref, session.tokenOrNull ?: Token(""), DocumentMsg::DocumentLoaded))
        .let { (s, io) -> copy(document = s) to io }
    is DocumentMsg.DocumentLoaded -> copy(document = document.loadFinished(m.result)) to noIo
    is DocumentMsg.ResetDocument -> copy(document = State.Null) to noIo
    is DocumentMsg.LoadContent -> withToken { token ->
        (contents[m.key] ?: State.Null).load(loader = getTranslatedContent(http, m.key, token) { DocumentMsg.ContentLoaded(m.key, it) })
            .let { (s, io) -> copy(contents = contents + (m.key to s)) to io }
    }
    is DocumentMsg.ContentLoaded -> copy(
        contents = contents + (m.key to (contents[m.key] ?: State.Null).loadFinished(m.result))
    ) to noIo
}

fun getDocument(http: (Http) -> Either<HttpError, Response>, ref: String, token: Token, toMsg: (Either<ApiError, DocumentResponse>) -> Msg) =
    getJson(http, "document/$ref", token, toMsg) { parse { DocumentResponse(this["fileUrl"].string, this["title"].string) } }

fun getTranslatedContent(http: (Http) -> Either<HttpError, Response>, key: String, token: Token, toMsg: (Either<ApiError, TranslatedContent>) -> Msg) =
    getJson(http, "content/$key", token, toMsg) { parse { TranslatedContent(this["content"].string) } }
