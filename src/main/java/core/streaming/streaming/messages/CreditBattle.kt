/*
 * Credit battle state, parcelable and with a generated Moshi adapter, carried by each battle
 * message.
 */
package core.streaming.streaming.messages

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import java.util.Date

@Parcelize
@JsonClass(generateAdapter = true)
data class CreditBattle(
        val id: Long,
        val roomId: Long,
        val status: RoomCreditBattleStatus,
        val goal: Int?,
        val startedAt: Date?,
        val endsAt: Date?,
        val attendees: List<User>,
        val video: RoomVideo?
) : Parcelable {
        /**
         * True only when a video exists, is converted and has isDeleted exactly false; a null
         * video gives false.
         */
        val hasActiveVideo: Boolean = video?.isConverted == true && video.isDeleted == false
}
