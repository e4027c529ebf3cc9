/*
 * Wraps AppState.downloadedCover as a property reference read off whatever AppState is passed in.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object DownloadedCoverProperty :
    PropertyReference1Impl(AppState::class.java, "downloadedCover", "getDownloadedCover()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).downloadedCover
}
