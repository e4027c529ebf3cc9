/*
 * Shows the all-time earned-credits total and wires the more button to a dialog that breaks it
 * down. Missing data or fields count as zero. The dialog reads the stats captured when this
 * handler last ran. Each update therefore replaces the click listener with one that closes over
 * the new values.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.button.MaterialButton
import com.konektr.android.R
import common.NestedScope
import core.streaming.streaming.messages.RoomUpdateStatsData
import ui.dialog.BaseKonektrDialog

class StreamStatsBindHandler(private val view: View) : (NestedScope, RoomUpdateStatsData?) -> Unit {
    override fun invoke(bind: NestedScope, data: RoomUpdateStatsData?) {
        val allTimeStats = data?.allTime
        val sessionStats = data?.session
        val earnedEntryFees = allTimeStats?.entryFees ?: 0
        val earnedTips = allTimeStats?.tips ?: 0
        val earnedCreditBattles = allTimeStats?.challenges ?: 0
        // The total adds only all-time figures, e.g. entry fees 10 + tips 5 + challenges 20 = 35;
        // session numbers are not included.
        val totalEarned = earnedEntryFees + earnedTips + earnedCreditBattles
        view.findViewById<TextView>(R.id.earned_credits_text).text = totalEarned.toString()
        view.findViewById<MaterialButton>(R.id.more_btn).setOnClickListener {
            BaseKonektrDialog(view.context, R.layout.dialog_stream_stats) { dialog, dialogView ->
                dialogView.findViewById<TextView>(R.id.entryFees).text =
                        (allTimeStats?.entryFees ?: 0).toString()
                dialogView.findViewById<TextView>(R.id.tipsOverall).text =
                        (allTimeStats?.tips ?: 0).toString()
                // Tips received in the current session.
                dialogView.findViewById<TextView>(R.id.tipsActive).text =
                        (sessionStats?.tips ?: 0).toString()
                // Current-session challenges: with 20 all-time and 3 this session, this shows 3
                // and the line below shows 17.
                dialogView.findViewById<TextView>(R.id.challenge_stat_value_tv).text =
                        (sessionStats?.challenges ?: 0).toString()
                // The session count is shown above, and the remainder of the
                // all-time count here.
                dialogView.findViewById<TextView>(R.id.previous_challenges_stat_value_tv).text =
                        ((allTimeStats?.challenges ?: 0) - (sessionStats?.challenges ?: 0)).toString()
                // The dialog total is the same all-time sum shown on the main view, not a sum of
                // the dialog rows.
                dialogView.findViewById<TextView>(R.id.total).text = totalEarned.toString()
                (dialogView.findViewById<AppCompatButton>(R.id.btn_ok)).setOnClickListener {
                    // Only dismisses the dialog; the handler keeps no reference to it.
                    dialog.dismiss()
                }
            }.show()
        }
    }
}
