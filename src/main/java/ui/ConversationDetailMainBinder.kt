/*
 * Renders the conversation detail screen from a load state and the session. It toggles the
 * loading, error and empty panels, sets up video-call controls for the other participant, and
 * merges each loaded page into the shared `messages` list. The merged list is sorted and turned
 * into message, timestamp, load-more and spacer rows for the recycler. `latestMessage` lasts
 * between calls, so each render can compare its newest message with the previous one. When a new
 * incoming message arrives while the list is scrolled away from position 0, a notice card slides
 * in.
 */
package ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.extensions.load
import common.DataLoadMore
import common.ListItem
import common.MessengerRecyclerListView
import common.NestedScope
import common.State
import common.extensions.beVisibleIf
import common.extensions.difference
import common.extensions.dpToPx
import common.extensions.string
import common.showAs
import core.ApiError
import core.ArticlePublisher
import core.ConversationMessage
import core.ConversationUser
import core.Session
import core.UserId
import core.UserType
import core.isUser
import com.konektr.android.R
import java.util.concurrent.TimeUnit
import kotlin.Pair
import kotlin.jvm.internal.Ref

/**
 * `messages` and `latestMessage` are held by the instance and changed on every Value render, so
 * their contents carry over from one invocation to the next.
 */
internal class ConversationDetailMainBinder(
  private val view: View,
  private val messages: MutableList<ConversationMessage>,
  private val userId: UserId,
  private val latestMessage: Ref.ObjectRef<ConversationMessage?>
) : (NestedScope, Pair<State<ApiError, DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>>, Session>) -> Unit {

  override fun invoke(p1: NestedScope, p2: Pair<State<ApiError, DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>>, Session>) {
    val (dataLoadState, session) = p2

    // The loading and failure panels follow the state directly. The empty panel and the recycler
    // are set only in the Value branch, so in other states they keep their last visibility.
    view.findViewById<FrameLayout>(R.id.conversation_detail_loading).beVisibleIf(dataLoadState == State.Loading)
    view.findViewById<FrameLayout>(R.id.conversation_detail_error).beVisibleIf(dataLoadState is State.Failure)
    // Rebuilt on each call. Its fields are overwritten from the loaded user in the Value branch,
    // and it is not used in any other branch.
    val conversationUser =
      ArticlePublisher(id = UserId("0"), username = "", image = "", callTariff = 0)
    when (dataLoadState) {
      is State.Value -> {
        view.findViewById<FrameLayout>(R.id.conversation_detail_empty).beVisibleIf(dataLoadState.value.dataBundle.data.second.isEmpty())

        view.findViewById<MessengerRecyclerListView>(R.id.conversation_detail_recycler).beVisibleIf(dataLoadState.value.dataBundle.data.second.isNotEmpty())

        conversationUser.id =
          dataLoadState.value.dataBundle.data.first.id
        conversationUser.username = dataLoadState.value.dataBundle.data.first.username
        conversationUser.image = dataLoadState.value.dataBundle.data.first.image
        // A null tariff becomes 0 here.
        conversationUser.callTariff = dataLoadState.value.dataBundle.data.first.callTariff?.toInt() ?: 0


        // `&&` binds tighter than `||`, so this is true in two cases: a user-typed participant
        // with a PUBLISHER session, or a PUBLISHER participant with a user-typed session. When
        // there is no session user, the first case can never match.
        val showVideoCall = conversationUser.run {
          isUser(dataLoadState.value.dataBundle.data.first.userType) && session.userOrNull?.userType?.equals(
            UserType.PUBLISHER
          ) == true || dataLoadState.value.dataBundle.data.first.userType?.equals(UserType.PUBLISHER) == true &&
              isUser(session.userOrNull?.userType)
        }
        // The rate row needs both a known tariff and an eligible pairing. The text below is set in
        // every case and shows 0 when the tariff is null.
        view.findViewById<LinearLayout>(R.id.conversation_detail_video_call_rate).visibility =
          if (dataLoadState.value.dataBundle.data.first.callTariff != null && showVideoCall) View.VISIBLE else View.GONE

        view.findViewById<TextView>(R.id.conversation_detail_video_call_rate_text).text =
          view.string(
            R.string.call_tariff_format,
            dataLoadState.value.dataBundle.data.first.callTariff ?: 0L
          )
        view.findViewById<CardView>(R.id.message_call_bt).visibility = if (showVideoCall) View.VISIBLE else View.GONE
        view.findViewById<CardView>(R.id.message_call_bt).setOnClickListener(
          PublisherCallClickListener(
            session,
            view,
            conversationUser,
            dataLoadState.value.dataBundle.data.first
          )
        )
        view.setConversationContent(
          dataLoadState.value.dataBundle.data.first.username,
          dataLoadState.value.dataBundle.data.first.id,
          session
        )
        // An incoming message whose id is already cached is skipped, so a page that arrives twice
        // adds nothing. Cached messages are never removed here.
        dataLoadState.value.dataBundle.data.second.forEach {
          /// add messages paged to the local cache;
          if (messages.find { msg -> msg.id.id == it.id.id } == null) {
            messages.add(it)
          }
        }
        // The list is sorted with the comparator and then reversed, so the message the comparator
        // ranks last sits at adapter position 0. The scroll check below treats that position as
        // the bottom.
        val sortedMessages = messages
          .sortedWith(ConversationMessageTimeComparator())
          .reversed()

        view.findViewById<MessengerRecyclerListView>(R.id.conversation_detail_recycler).run {
          showOnlyChanged(sortedMessages.flatMapIndexed<ConversationMessage, ListItem> { i, msg ->
            val (sameAsLast, newDate) = if (i < sortedMessages.size - 1) {
              val t2 = sortedMessages[i + 1].timestamp
              val t1 = msg.timestamp
              val diff =
                t2.difference(t1, TimeUnit.MINUTES) > 1
              (sortedMessages[i + 1].isMine == msg.isMine && !diff) to diff
            } else false to true
            // Each message yields its bubble plus, when newDate is set, a timestamp row after it;
            // listOfNotNull drops the missing timestamp.
            listOfNotNull<ListItem>(
              when {
                msg.isMine -> showSentMessage(msg, sameAsLast)
                else -> {
                 showReceiveMessage(
                    msg,
                    dataLoadState.value.dataBundle.data.first,
                    sameAsLast,
                    session
                  )
                }
              },
              if (newDate) showTimestampMessage(msg) else null
            )
          } + (if (dataLoadState.value.canLoadMore) listOf<ListItem>(
            loadMoreConversationMessage(userId, dataLoadState.value)
          ) else emptyList()) + listOf(
            R.layout.space_8dp.showAs(NoOpShowAs)
          ))

          val scroller = layoutManager as LinearLayoutManager



          // At position 0 the list stays pinned there and no notice is shown. Both branches
          // update `latestMessage`.
          val scrollingToBottom =
            scroller.findFirstVisibleItemPosition() == 0
          when {
            scrollingToBottom -> {
              scrollToPosition(0)
              latestMessage.element = sortedMessages.firstOrNull()
            }
            else -> {
              // check notification
              latestMessage.element?.let { current ->
                val firstMessage = sortedMessages.firstOrNull()
                // The notice needs a previous latest message, so the first load never shows one.
                // It fires only when the newest message changed and the new latest is not
                // our own.
                if (current.id.id != firstMessage?.id?.id && firstMessage?.isMine == false) {
                  firstMessage?.let { message ->
                    // show notification
                    if (conversationUser.image != "") {
                      view.findViewById<ImageView>(R.id.conversation_detail_notification_message_image).load(
                        conversationUser.image
                      )
                    }else{
                      view.findViewById<ImageView>(R.id.conversation_detail_notification_message_image).setImageResource(
                        R.drawable.img_empty_avatar
                      )
                    }
                    view.findViewById<ImageView>(R.id.conversation_detail_notification_message_image).setOnClickListener(
                        ShowProfileClickListener(
                          view,
                          session,
                          dataLoadState.value.dataBundle.data.first
                        )
                    )
                    view.findViewById<TextView>(R.id.conversation_detail_notification_message_text).text =
                      message.text
                    // The card slides to translationY 0, then after a 1500 ms delay slides down by
                    // 150dp, so the notice is shown only briefly.
                    view.findViewById<CardView>(R.id.conversation_detail_notification).animate()
                      .translationY(0f)
                      .withEndAction {
                        view.findViewById<CardView>(R.id.conversation_detail_notification).animate()
                          .translationY(
                            view.context.dpToPx(150f)
                          )
                          .setStartDelay(1500)
                          .start()
                      }
                      .start()
                  }
                }
              }
              // This is updated after the check so that the next render compares against the
              // current newest message.
              latestMessage.element = sortedMessages.firstOrNull()

            }
          }

        }
      }
      is State.Failure -> {
        // On failure only the retry action is wired. Loading and Null reach the empty branch and
        // change nothing beyond the panel toggles above.
        view.findViewById<TextView>(R.id.conversation_detail_error_action).setOnClickListener(
          LoadConversationDetailClickListener(
            view,
            userId
          )
        )
      }
      else -> {}
    }
  }
}
