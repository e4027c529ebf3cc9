/*
 * Messages for loading a document by ref and translated content by key, each request paired with a
 * result message.
 */
package core

import common.Either

sealed class DocumentMsg : Msg() {
    data class LoadDocument(val ref: String) : DocumentMsg()
    data class DocumentLoaded(val result: Either<ApiError, DocumentResponse>) : DocumentMsg()
    object ResetDocument : DocumentMsg()
    data class LoadContent(val key: String) : DocumentMsg()
    /**
     * Carries the key along with the result so it can be matched to its request.
     */
    data class ContentLoaded(
        val key: String,
        val result: Either<ApiError, TranslatedContent>
    ) : DocumentMsg()
}
