// Stands in for the backend's conversation endpoints (core/ConversationsUpdate.kt): the messages of two users, paged
// back in time; reading a conversation marks it read, a blocked user's conversations leave the caller's list.
package server

import com.google.gson.JsonObject

private fun JsonObject.userIds() = array("userIds").map { it.asLong }
private fun JsonObject.time(key: String = "timestamp") = parseDate(str(key)!!).time
private fun Call.other(c: JsonObject): Account = data.account(c.userIds().first { it != me.id })!!
private fun Call.partner(): Account = data.account(param("userId").toLong()) ?: fail(404, "User does not exist")
private fun Call.between(userId: Long) = data.conversations.find { it.userIds().toSet() == setOf(me.id, userId) }

/** The other user of a conversation (ConversationUser). */
private fun chatUser(a: Account) = obj("id" to a.id.toString(), "username" to a.username, "image" to a.image,
    "userType" to a.userType, "callTariff" to a.json.long("callTariff"))

fun Routes.conversationRoutes() {
    // LoadConversations, RefreshConversations, LoadMoreConversations: newest first, the last message before (ms).
    get("conversation") {
        data.conversations.filter { me.id in it.userIds() && it.array("messages").size() > 0 && !me.has("blocked", other(it).id) }
            .map { it to it.array("messages").last().asJsonObject }
            .sortedByDescending { (_, last) -> last.time() }.pageBefore { (_, last) -> last.time() }.map { (c, last) ->
                obj("id" to c.str("id"), "user" to chatUser(other(c)), "lastTimestamp" to last["timestamp"],
                    "lastMessageText" to last["text"], "read" to c.array("readBy").any { it.asLong == me.id })
            }
    }
    // LoadConversationDetail, LoadMoreConversationDetail: the user and the messages before (seconds), newest first.
    get("conversation/{userId}") {
        val user = partner()
        val c = between(user.id)
        c?.array("readBy")?.takeIf { ids -> ids.none { it.asLong == me.id } }?.add(me.id)
        val messages = c?.array("messages")?.objects().orEmpty().reversed().pageBefore { it.time() / 1000 }
        obj("user" to chatUser(user), "messages" to messages.map {
            obj("id" to it["id"].asString, "timestamp" to it["timestamp"], "text" to it["text"], "isMine" to (it.long("from") == me.id))
        })
    }
    // SendConversationMessage {text}: kept in the two users' conversation (a new one if none), unread for the other.
    post("conversation/{userId}/message") {
        val user = partner()
        val text = string("text")
        val c = between(user.id) ?: obj("id" to data.nextId(data.conversations).toString(), "userIds" to listOf(me.id, user.id))
            .also { data.conversations += it }
        val messages = c.array("messages")
        messages.add(obj("id" to (messages.objects().maxOfOrNull { it["id"].asLong } ?: 0) + 1, "from" to me.id, "text" to text, "timestamp" to date()))
        c.add("readBy", gson.toJsonTree(listOf(me.id)))
        null
    }
}
