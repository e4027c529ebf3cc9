/*
 * On each credit-battle message, cancels any pending panel-restore job. When the battle has ENDED,
 * it also plays the end animation and schedules showPanelsAfterDelay. The job is kept in the
 * passed Ref so that a later message can cancel it.
 */
package ui.streamingUI

import android.view.View
import androidx.lifecycle.lifecycleScope
import common.NestedScope
import common.extensions.activity
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.RoomCreditBattleStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class OnViewCreditBattleBinder(
    private val creditBattleEndJob: Ref.ObjectRef<Job?>,
    private val view: View,
) : (NestedScope, CreditBattleMessage) -> Unit {
    override fun invoke(bind: NestedScope, battleMessage: CreditBattleMessage) {
        // Cancelling first means a new message during the wait stops the earlier restore, so at
        // most one job is pending.
        creditBattleEndJob.element?.cancel()
        if (battleMessage.battle.status == RoomCreditBattleStatus.ENDED) {
            view.playEndCreditBattleAnimation(battleMessage.battle)
            // Bound to the activity's lifecycleScope, so destroying the activity cancels the
            // pending restore.
            creditBattleEndJob.element = view.activity.lifecycleScope.launch {
                showPanelsAfterDelay(view)
            }
        }
    }
}
