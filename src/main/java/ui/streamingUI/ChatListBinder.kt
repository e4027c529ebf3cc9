/*
 * Rebuilds the chat list each time it receives a room, a viewer count and a page of chat history.
 * Raw history messages are first mapped to Chat values, and any kind it doesn't show is dropped.
 * Each Chat is then paired with a layout and a binder. The list always starts with a welcome row,
 * then a loader row when more history can be loaded, then the chat rows in history order. The
 * whole list is handed to showOnlyChanged on every call.
 */
package ui.streamingUI

import android.view.View

import com.konektr.android.R

import common.DataBundle
import common.DataLoadMore
import common.NestedScope
import common.RecyclerListView
import common.showAs

import core.ChatHistoryWrapper
import core.RoomItem
import core.User
import core.streaming.Chat
import core.streaming.streaming.messages.ChatInMessage
import core.streaming.streaming.messages.ClearRoomChatMessage
import core.streaming.streaming.messages.NotificationMessage

import kotlin.Triple

internal class ChatListBinder(
    private val root: View,
    private val presenting: Boolean,
    private val currentUser: User?
) : (
    NestedScope,
    Triple<DataBundle<RoomItem>, Long, DataLoadMore<ChatHistoryWrapper>>,
) -> Unit {
    override fun invoke(
        service: NestedScope,
        input: Triple<DataBundle<RoomItem>, Long, DataLoadMore<ChatHistoryWrapper>>,
    ) {
        // viewerCount is used only to build Chat.Challenge items.
        val (readyRoom, viewerCount, chatData) = input
        val chatList = root.findViewById<RecyclerListView>(R.id.chatRv)
        chatList.showOnlyChanged(
            listOf(R.layout.temp_initial_message.showAs(
                "welcome-message",
                ChatWelcomeBinder(readyRoom)
            )) +
                    (if (chatData.canLoadMore) {
                      // This loader row is present only while chatData.canLoadMore is true.
                      // Without it, the list goes straight from the welcome row to the chat rows.
                      listOf(R.layout.item_empty_loader
                          .showAs(LoadMoreChatHistoryHandler))
                    } else listOf()) +
                    chatData.dataBundle
                .data
                .list.mapNotNull { chat ->
                    chat.run {
                        // mapNotNull drops every message for which this when yields null, so
                        // unknown message kinds never reach the list.
                        when (this) {
                            is ChatInMessage -> Chat.Message(sender, message)
                            is NotificationMessage -> {
                                // Notifications are routed by their type string. A tip needs user,
                                // receiver and amount in data, and a challenge needs user and
                                // challenge. Each !! throws a NullPointerException when its field
                                // is absent. Any other type string yields null and is dropped.
                                when (notificationType) {
                                    "tip" ->
                                        Chat.Tip(
                                            sender = data?.user!!,
                                            receiver =data?.receiver!!,
                                            amount =data!!.amount!!
                                        )
                                    "join" ->
                                        if (presenting)
                                            // Join and leave notices appear only for the
                                            // presenter. For a viewer both give null, so a join in
                                            // a viewer's history produces no row.
                                            Chat.Joined(data?.user!!)
                                        else null
                                    "leave" ->
                                        if (presenting)
                                            Chat.Left(data?.user!!)
                                        else null
                                    "challenge" ->
                                        Chat.Challenge(data?.user!!, data?.challenge!!,viewerCount)
                                    else -> null
                                }
                            }
                            is ClearRoomChatMessage -> Chat.ChatCleared
                            else -> null
                        }
                    }
                }.map { chat ->
                    when (chat) {
                        is Chat.ChatCleared -> {
                            // A cleared-chat marker is drawn as an ordinary chat row with
                            // ChatClearedItemBinder. Messages, joins and leaves share
                            // temp_item_chat too, while tips and challenges get their own layouts.
                            R.layout.temp_item_chat.showAs(
                                chat,
                                ChatClearedItemBinder(readyRoom, root)
                            )
                        }
                        is Chat.Message -> {
                            R.layout.temp_item_chat.showAs(
                                chat,
                                ChatMessageBinder(currentUser, chat, readyRoom, root)
                            )
                        }
                        is Chat.Joined -> {
                            R.layout.temp_item_chat.showAs(
                                chat,
                                JoinedChatBinder(currentUser, chat, readyRoom, root)
                            )
                        }
                        is Chat.Left -> {
                            R.layout.temp_item_chat.showAs(
                                chat,
                                LeftChatBinder(currentUser, chat, readyRoom, root)
                            )
                        }
                        is Chat.Tip -> {
                            R.layout.temp_item_tip.showAs(
                                chat,
                                TipChatBinder(currentUser, chat, readyRoom, root)
                            )
                        }
                        is Chat.Challenge -> {
                            // presenting is passed so only the presenter gets accept and reject
                            // actions. Any Chat subtype not matched above falls to the else branch
                            // and an empty item.
                            R.layout.item_chat_challenge.showAs(
                                chat,
                                ChallengeItemBinder(
                                    currentUser = currentUser,
                                    chat = chat,
                                    presenting = presenting,
                                    root = root
                                )
                            )
                        }
                        else -> R.layout.empty_item.showAs(EmptyItemBinder)
                    }
                }
        )

    }
}
