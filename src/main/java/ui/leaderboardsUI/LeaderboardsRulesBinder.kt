/*
 * Shows or hides the leaderboard rules button depending on whether the rules and rewards text
 * loaded. Each click opens a dialog filled from the loaded pair, with the rules first and the
 * rewards second. Any non-Value state hides the button, so the dialog can only open with content
 * present.
 */
package ui.leaderboardsUI

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import common.NestedScope
import common.State
import common.extensions.asHtml
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.setSpannedOrGone

import core.ApiError
import core.TranslatedContent

import ui.dialog.BaseKonektrDialog

import com.konektr.android.R

class LeaderboardsRulesBinder(
    private val leaderboardsView: View
) : (NestedScope, State<ApiError, Pair<TranslatedContent, TranslatedContent>>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        response: State<ApiError, Pair<TranslatedContent, TranslatedContent>>
    ) {
        if (response is State.Value) {
            leaderboardsView.findViewById<AppCompatButton>(R.id.rules).beVisible()
            // The click listener captures this response. A later emission replaces the listener,
            // so the dialog always shows the latest loaded text.
            leaderboardsView.findViewById<AppCompatButton>(R.id.rules)
                .setOnClickListener {
                    // A new dialog is inflated on every click. The close button only dismisses
                    // that instance.
                    BaseKonektrDialog(leaderboardsView.context, R.layout.dialog_leaderboard_rules_rewards, true) { dialog, view ->
                        view.findViewById<AppCompatButton>(R.id.leaderboard_close_btn).setOnClickListener { dialog.dismiss() }
                        val (rules, rewards) = (response.value)

                        // Both bodies are parsed as HTML. setSpannedOrGone is applied to each, so
                        // an empty rules text does not affect the rewards view.
                        view.findViewById<TextView>(R.id.leaderboard_rules_content).setSpannedOrGone(rules.content.asHtml())
                        view.findViewById<TextView>(R.id.leaderboard_rewards_content).setSpannedOrGone(rewards.content.asHtml())
                        // LinkMovementMethod makes links in the spanned HTML respond to taps;
                        // without it they render but stay inert.
                        view.findViewById<TextView>(R.id.leaderboard_rules_content).movementMethod = LinkMovementMethod.getInstance()
                        view.findViewById<TextView>(R.id.leaderboard_rewards_content).movementMethod = LinkMovementMethod.getInstance()

                        // Each title tracks its own body, so a blank rules text hides only the
                        // rules heading while rewards stays visible.
                        view.findViewById<TextView>(R.id.leaderboard_rules_title).beVisibleIf(rules.content.isNotBlank())
                        view.findViewById<TextView>(R.id.leaderboard_rewards_title).beVisibleIf(rewards.content.isNotBlank())
                    }.show()
                }
        } else {
            // Covers Loading as well as Failure, so the button stays hidden while a reload is in
            // flight.
            leaderboardsView.findViewById<AppCompatButton>(R.id.rules).beGone()
        }
    }
}
