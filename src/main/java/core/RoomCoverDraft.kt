/*
 * Holds an unsaved cover choice, with the image and the video each as an optional string that
 * defaults to null.
 */
package core

data class RoomCoverDraft(
    val image: String? = null,
    val video: String? = null
)
