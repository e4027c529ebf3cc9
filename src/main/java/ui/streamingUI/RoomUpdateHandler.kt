/*
 * Switches between the live stream and a recorded challenge video on each room update. When the
 * room is not live, the first challenge with an active video is started once and an alert with the
 * total claps is shown. playingChallengeId remembers that challenge, so repeated updates for it do
 * nothing. A live update, or one with no video challenge, clears it and emits a stop.
 */
package ui.streamingUI

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.konektr.android.R
import common.NestedScope
import common.extensions.activity
import common.extensions.string
import core.streaming.streaming.messages.RoomUpdateData
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.launch

class RoomUpdateHandler(private val onStopChallengeVideoSubject: PublishSubject<Unit>,
                        private val onPlayChallengeVideoSubject: PublishSubject<Long>,
                        private val view: View) : Function2<NestedScope, RoomUpdateData, Unit> {
    // Id of the challenge video currently being played, or null when none is.
    private var playingChallengeId: Long? = null

    override fun invoke(bind: NestedScope, data: RoomUpdateData) {
        // A null live flag counts as not live and takes the challenge branch.
        if (data.live == true) {
            playingChallengeId = null
            onStopChallengeVideoSubject.onNext(Unit)
        } else {
            // Claps are summed over every challenge, not just the one with video: 3, 5 and 0 give
            // 8, and a null list gives 0.
            val claps = data.challenges?.fold(0) { acc, it -> acc + it.claps } ?: 0
            val videoChallenge = data.challenges?.find { it.hasActiveVideo }
            if (videoChallenge != null) {
                // Returns before emitting or alerting, so repeated updates for the same challenge
                // neither restart the video nor reopen the alert.
                if (videoChallenge.id == playingChallengeId) return
                playingChallengeId = videoChallenge.id
                onPlayChallengeVideoSubject.onNext(videoChallenge.id)
                val alert = AlertDialog.Builder(view.activity as Context)
                alert.setMessage(view.string(R.string.stream_watching_recorded_challenge_message,
                        claps))
                // The method reference matches the button listener's (DialogInterface, Int)
                // signature.
                alert.setPositiveButton(R.string.all_ok, ::dismissOnClick)
                val dialog = alert.create()
                (view.activity as LifecycleOwner).lifecycleScope.launch {
                    dialog.show()
                }
            } else {
                playingChallengeId = null
                onStopChallengeVideoSubject.onNext(Unit)
            }

        }
    }


    private fun dismissOnClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
