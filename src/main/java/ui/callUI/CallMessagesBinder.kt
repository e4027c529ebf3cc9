/*
 * Renders the call's chat list from a pair holding the signaling messages and the loaded profile
 * state. Each time it runs, every message is turned into a row description: plain messages use the
 * incoming-message layout and its binder, tips get a row built inline, and any other type gets an
 * empty incoming-message row. The profile supplies the avatar, and its id decides which label a
 * tip row shows.
 */
package ui.callUI

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.common.extensions.loadUserAvatar
import com.konektr.android.R
import common.BaseRecyclerListView
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.string
import common.showAs
import core.ApiError
import core.User
import signaling.SignalingMessageIn
import ui.dialog.tipMap

class CallMessagesBinder(
    private val callView: View,
    private val otherUserName: String
) : (NestedScope, Pair<List<SignalingMessageIn>, State<ApiError, DataBundle<User>>>) -> Unit {

    override fun invoke(scope: NestedScope, pair: Pair<List<SignalingMessageIn>, State<ApiError, DataBundle<User>>>) {
        val messages = pair.first
        // The profile state must already be State.Value; the cast has no branch for any other
        // state, so this binder is meant to run only once the profile has loaded.
        val profile = (pair.second as State.Value<DataBundle<User>>).value.data
        callView.findViewById<BaseRecyclerListView>(R.id.call_messages_rv).apply {
            // The whole message list is mapped again on every call, and the full result is handed
            // to showOnlyChanged on the call_messages_rv list.
            showOnlyChanged(messages.map {
                when (it) {
                    is SignalingMessageIn.Message -> {
                        showAs(R.layout.item_video_message_incoming, it, show = incomingMessageBinder(it, profile, otherUserName))
                    }
                    is SignalingMessageIn.Tip -> {
                        showAs(R.layout.item_video_call_tip) {
                            findViewById<ImageView>(R.id.chatAvatar)?.loadUserAvatar(profile.image)
                            // A tip whose publisherId differs from the loaded profile's id gets
                            // the tinted "me" label. A tip from the profile's own user gets
                            // otherUserName followed by a colon. Only one of the two label views
                            // is visible at a time.
                            if (it.publisherId.value != profile.id) {
                                findViewById<TextView>(R.id.video_message_other).beGone()
                                findViewById<TextView>(R.id.video_message_me).beVisible()
                                findViewById<TextView>(R.id.video_message_me).text = SpannedString(
                                    SpannableStringBuilder().also { builder ->
                                        val color = (ContextCompat.getColor(context, R.color.middlebluegreen))
                                        val span = ForegroundColorSpan(color)
                                        it.let {
                                            // The builder starts empty, so the span runs from 0 to
                                            // the label length; for a four-character label it
                                            // covers 0 to 4. With SPAN_INCLUSIVE_EXCLUSIVE, text
                                            // inserted at the start would take the colour and text
                                            // added at the end would not.
                                            val startPosition = builder.length
                                            val endPosition =
                                                startPosition + string(R.string.call_message_me_label).length
                                            builder.append(string(R.string.call_message_me_label))
                                            builder.setSpan(span, startPosition, endPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                        }
                                    }
                                )
                            } else {
                                findViewById<TextView>(R.id.video_message_me).beGone()
                                findViewById<TextView>(R.id.video_message_other).beVisible()
                                findViewById<TextView>(R.id.video_message_other).text = "$otherUserName:"
                            }
                            // The credit count, widened to Long, is looked up in tipMap. If there
                            // is an entry, the count row shows "+N" (for example "+5" for five
                            // credits) and chatTip shows the mapped value. If there is none, the
                            // count row is hidden and chatTip shows "+N" itself.
                            tipMap[it.creditsCount.toLong()]?.let { it1 ->
                                findViewById<TextView>(R.id.tips_count_tv).beVisible()
                                findViewById<TextView>(R.id.tips_count_tv).text = "+" + it.creditsCount
                                findViewById<AppCompatTextView>(R.id.chatTip).text = it1
                            } ?: run {
                                findViewById<TextView>(R.id.tips_count_tv).beGone()
                                findViewById<AppCompatTextView>(R.id.chatTip).text = "+" + it.creditsCount
                            }
                        }
                    }
                    else -> showAs(R.layout.item_video_message_incoming) { }
                }
            })
        }
    }
}
