/*
 * Shows or hides the left stats panel in response to streamed credit-battle messages. Each call
 * first cancels any pending delayed job kept in the shared holder. It then branches on the battle
 * status. An ended battle plays its end animation and schedules the panel to reappear after ten
 * seconds. A canceled battle shows the panel at once, and any other status hides it. Messages of
 * other types only cancel the pending job.
 */
package ui.streamingUI

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.konektr.android.R
import common.NestedScope
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beVisible
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.RoomCreditBattleStatus
import core.streaming.streaming.messages.StreamingMessageIn
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CreditBattleStatusHandler(
        private val creditBattleEndJob: Ref.ObjectRef<Job?>,
        private val view: View
) : (NestedScope, StreamingMessageIn?) -> Unit {
    override fun invoke(bind: NestedScope, incoming: StreamingMessageIn?) {
        // Cancelling first on every message means a status that hides the panel is not undone
        // later by an earlier ten-second reveal.
        creditBattleEndJob.element?.cancel()
        if (incoming is CreditBattleMessage) {
            when (incoming.battle.status) {
                RoomCreditBattleStatus.ENDED -> {
                    view.playEndCreditBattleAnimation(incoming.battle)
                    // The job runs in the activity's lifecycle scope, so it ends with that
                    // lifecycle. It is stored back in the holder so the next call can cancel it.
                    creditBattleEndJob.element = (view.activity as LifecycleOwner).lifecycleScope.launch {
                        delay(TimeUnit.SECONDS.toMillis(10))
                        view.findViewById<LinearLayout>(R.id.left_stats_stream).beVisible()
                    }
                }
                RoomCreditBattleStatus.CANCELED -> view.findViewById<LinearLayout>(R.id.left_stats_stream).beVisible()
                else -> {
                    view.findViewById<LinearLayout>(R.id.left_stats_stream).beGone()
                }
            }
        }
    }
}
