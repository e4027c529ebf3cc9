/*
 * Fills a room creation body from a RoomDraft. Title and cover are always written, while the other
 * fields appear only when the draft sets them.
 */
package core

import common.JsonBuilder

internal class CreateRoomBody(private val draft: RoomDraft) : (JsonBuilder) -> Unit {

  override fun invoke(jsonBody: JsonBuilder) {
    with(jsonBody) {
      "title" .. (draft.title ?: "")
      "cover" .. JsonBuilder().apply {
        draft.cover?.image?.let { image ->
          "image" .. image
        }
        draft.cover?.video?.let { video ->
          "video" .. video
        }
      }.toString()
      // A null or zero entry fee is left out, so no entryFee key is sent.
      if (draft.entryFee != null && draft.entryFee != 0) {
        "entryFee" .. draft.entryFee
      }
      draft.scheduledAt?.time?.let { scheduledAtMillis ->
        "scheduledAt" .. scheduledAtMillis
      }
      // Invited users are sent as ids only, and the key is skipped when the list is empty.
      if (draft.invitedUsers.isNotEmpty()) {
        "invitedUsers" .. draft.invitedUsers.map(PublisherSearchItem::id)
      }
      draft.creditBattleCreditsGoal?.let { creditBattleGoal ->
        "battle" .. JsonBuilder().apply {
          "goal" .. creditBattleGoal
        }.toString()
      }
    }
  }

}
