/*
 * Pairs a cover file's Uri with the RoomItem it is for.
 */
package core

import android.net.Uri

data class DownloadedCover(val fileUri: Uri, val room: RoomItem)
