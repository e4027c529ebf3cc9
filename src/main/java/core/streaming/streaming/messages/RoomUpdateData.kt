/*
 * Room update message parsed by Moshi, with every field nullable. Two extra values are derived
 * once from the invitation list when the object is built.
 */
package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class RoomUpdateData(
    val id:Long?,
    val name:String?,
    val live:Boolean?,
    val viewers:Long?,
    val presenters: List<RoomPresenter>?,
    val challenges: List<RoomChallenge>?,
    val invitations: List<RoomInvitation>?,
    val userId:Long?,
    val createdAt:Date?,
    val sessions:List<RoomSession>?,
    val status:String?,
    val lastChallengeAt: Date? = null,
    val challengeDuration: Long? = null,
    val lastChallengeReward: Double? = null,
) {
    /**
     * A null invitation list counts as empty, which gives false. A single PENDING invitation makes
     * this true while acceptedInvitations stays empty.
     */
    val hasValidInvitations: Boolean = (invitations ?: emptyList<RoomInvitation>()).any { listOf(RoomInvitationStatus.PENDING, RoomInvitationStatus.ACCEPTED).contains(it.status) }
    val acceptedInvitations: List<RoomInvitation> = (invitations ?: emptyList<RoomInvitation>()).filter { it.status == RoomInvitationStatus.ACCEPTED }
}
