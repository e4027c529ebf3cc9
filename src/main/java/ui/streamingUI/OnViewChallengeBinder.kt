/*
 * Toggles the streaming screen's challenge and battle panels from a room update and the
 * credit-battle list. Only the first credit battle and the first ACTIVE challenge are considered.
 * The left stats column shows only when neither is present. A battle then decides the panels by
 * its status: CANCELED restores the stats, header and profile image, while ENDED leaves them to
 * the delayed job that OnViewCreditBattleBinder starts. Any other status hides all three.
 */
package ui.streamingUI

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import common.NestedScope
import common.extensions.beGone
import common.extensions.beVisible
import com.konektr.android.R
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomCreditBattleStatus
import core.streaming.streaming.messages.RoomUpdateData
import kotlin.Pair

internal class OnViewChallengeBinder(
    private val view: View,
) : (NestedScope, Pair<RoomUpdateData, List<CreditBattleMessage>>) -> Unit {
    override fun invoke(bind: NestedScope, data: Pair<RoomUpdateData, List<CreditBattleMessage>>) {
        val (roomStatus, creditBattles) = data
        // An empty battle list gives null here, which counts as no battle.
        val creditBattle = creditBattles.firstOrNull()

        val activeChallenge = roomStatus.challenges
            ?.firstOrNull { it.status == RoomChallengeStatus.ACTIVE }
        view.findViewById<View>(R.id.active_challenge_container).visibility =
            if (activeChallenge != null) View.VISIBLE else View.GONE
        // With an ongoing battle and no challenge this is already GONE, and the branch below hides
        // the other two panels as well.
        view.findViewById<LinearLayout>(R.id.left_stats_stream).visibility =
            if (activeChallenge == null && creditBattle == null) View.VISIBLE else View.GONE
        if (creditBattle != null) {
            when (creditBattle.battle.status) {
                RoomCreditBattleStatus.CANCELED -> {
                    // CANCELED turns the stats back on even though the check above just hid them
                    // because a battle exists, so the battle's status wins.
                    view.findViewById<LinearLayout>(R.id.left_stats_stream).beVisible()
                    view.findViewById<ConstraintLayout>(R.id.panel_streaming_header).beVisible()
                    view.findViewById<View>(R.id.publisher_profile_image_container).beVisible()
                }
                RoomCreditBattleStatus.ENDED -> {
                    // The panels are restored by the delayed job started on battle end
                }
                else -> {
                    // Reached for every status except CANCELED and ENDED.
                    view.findViewById<LinearLayout>(R.id.left_stats_stream).beGone()
                    view.findViewById<ConstraintLayout>(R.id.panel_streaming_header).beGone()
                    view.findViewById<View>(R.id.publisher_profile_image_container).beGone()
                }
            }
        }
    }
}
