/*
 * Deletes temporary photo files through the App, then returns messages that reload both article
 * lists and reset editing.
 */
package core

import common.extensions.deleTempPhotoFiles

internal class TempPhotosCleanupMessages(private val app: App, private val state: AppState) :
    () -> List<Msg> {
    override fun invoke(): List<Msg> {
        // This side effect runs on every invoke, before the list is built, so the files are
        // deleted even if the messages are never sent.
        app.deleTempPhotoFiles()
        return listOf(
            ArticlesMsg.LoadAllArticlesList(state.selectedContentCategoryIds),
            ArticlesMsg.LoadAllUserArticlesList,
            ArticlesFormMsg.ResetArticleEditing
        )
    }
}
