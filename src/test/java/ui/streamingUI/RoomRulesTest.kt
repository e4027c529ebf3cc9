/*
 * Tests the room layer without any activity. Request functions are run against the backend over a
 * real OkHttpClient and their parsed results inspected. The rooms reducer updateRooms is fed
 * messages on a signed-out AppState, and the test checks the state it returns and the follow-up IO
 * it emits. Request functions return IO values, so a helper runs an IO.Action synchronously and
 * casts the message it yields.
 */
package ui.streamingUI

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.performHttp

import core.ApiError
import core.AppState
import core.InitialRoomsMsgs
import core.Msg
import core.Token
import core.ResetAndRefreshMsgs
import core.RoomsMsg
import core.getChatHistory
import core.getRoom
import core.reportRoom
import core.getActiveRooms
import core.RoomListFilter
import core.updateRooms

import harness.AppTest

import okhttp3.OkHttpClient

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

import server.Peer

import core.streaming.streaming.messages.ChatInMessage

/** The rules the stream jobs rest on: the room requests and parsers on the stand-in's answers, and the reducer's branches. */
class RoomRulesTest : AppTest() {
    /**
     * The HTTP executor handed to every request function and to the reducer; it builds a new
     * OkHttpClient for each request.
     */
    private val http: (Http) -> Either<HttpError, okhttp3.Response> = { performHttp(OkHttpClient(), it) }

    /** The state of a fresh start, signed out. */
    private val empty = AppState(deviceId = "device", fcmToken = core.FCMToken(null, false))

    /**
     * Works only on an IO.Action, since any other IO fails the cast. The cast to M is unchecked,
     * so a wrong message type fails where the caller uses the result, not here.
     */
    private fun <M : Msg> IO<Msg>.result(): M = @Suppress("UNCHECKED_CAST") ((this as IO.Action).run() as M)

    @Test
    fun roomRequestsParseTheStandInAndMapItsErrors() {
        val token = Token(backend.tokenOf("basic@example.test"))
        // Room 1 is fetched with a viewer account's token; the result is unwrapped as a success,
        // so a failed request fails here with a cast error.
        val room = (getRoom(http, 1, token) { RoomsMsg.RoomGot(1, it) }.result<RoomsMsg.RoomGot>().result as Either.Value).value
        assertEquals("Morning live" to "pia", room.name to room.owner.username)
        assertTrue(room.unlocked && room.cover.image!!.endsWith("room1.png") && room.challenges.isEmpty())
        // A room that does not exist: the HTTP 404 with the stand-in's message.
        val missing = getRoom(http, 99, token) { RoomsMsg.RoomGot(99, it) }.result<RoomsMsg.RoomGot>().result
        // The failure is unwrapped through ApiError.Http down to HttpError.BadResponse, so a 404
        // stays distinct from a connection problem.
        assertEquals(404, (((missing as Either.Failure).value as ApiError.Http).e as HttpError.BadResponse).code)
        // Reported rooms leave the reporter's list; a second report is refused.
        assertTrue(reportRoom(http, 1, token, RoomsMsg::RoomReported).result<RoomsMsg.RoomReported>().result is Either.Value)
        // The same account reporting the same room twice gets a Failure on the second call.
        assertTrue(reportRoom(http, 1, token, RoomsMsg::RoomReported).result<RoomsMsg.RoomReported>().result is Either.Failure)
        // After the report, room 1 no longer appears in this reporter's active list, which leaves
        // the list empty.
        val list = getActiveRooms(http, 0, 30, token, RoomListFilter(System.currentTimeMillis(), core.Gender.ALL), RoomsMsg::AllRoomsLoaded).result<RoomsMsg.AllRoomsLoaded>().result
        assertTrue((list as Either.Value).value.list.isEmpty())
    }

    @Test
    fun chatHistoryParsesMessagesAndNotifications() {
        val viewer = Peer.streaming(backend, "basic@example.test")
        viewer.send("type" to "join", "room" to 1, "joinType" to "viewer")
        viewer.next("joined")
        viewer.send("type" to "message", "message" to "Hello")
        viewer.next("message")
        // Read with the presenter's token, while the message was sent by the viewer socket.
        // Waiting for the echoed message first means the backend has stored it before the request.
        val history = getChatHistory(http, 0, 30, 1, Token(backend.tokenOf("publisher@example.test")), Long.MAX_VALUE, RoomsMsg::ChatHistoryLoaded)
            .result<RoomsMsg.ChatHistoryLoaded>().result
        // single() fails on zero or several entries, and the cast fails if the entry is not parsed
        // as a chat message.
        val message = (history as Either.Value).value.list.single() as ChatInMessage
        assertEquals("Hello" to "bella", message.message to message.sender.username)
        viewer.close()
    }

    @Test
    fun reducerStoresResultsAndSendsFollowUps() {
        val failure = Either.Failure(ApiError.Http(HttpError.ConnectionProblem("down")))
        // A failed fetch is stored as State.Failure under the room id and emits IO.None, compared
        // by identity, so no follow-up request is made.
        val (failed, none) = empty.updateRooms(http, RoomsMsg.RoomGot(1, failure), app)
        assertTrue(failed.roomDetails[1] is State.Failure)
        assertSame(IO.None, none)
        // The room itself is stored and put into the room list.
        val token = Token(backend.tokenOf("basic@example.test"))
        val got = getRoom(http, 1, token) { RoomsMsg.RoomGot(1, it) }.result<RoomsMsg.RoomGot>()
        val (stored, update) = empty.updateRooms(http, got, app)
        // A stored room also yields one follow-up, which updates the room in the lists and carries
        // the same id.
        assertTrue(stored.roomDetails[1] is State.Value && update.result<RoomsMsg.UpdateRoomInAList>().room.id == 1L)
        // ResetSpecificRoom drops the room's entry, leaving roomDetails empty again.
        assertTrue(stored.updateRooms(http, RoomsMsg.ResetSpecificRoom(1), app).first.roomDetails.isEmpty())
        // A deleted room resets and refreshes the lists; a failed deletion sends nothing.
        assertEquals(ResetAndRefreshMsgs(), (empty.updateRooms(http, RoomsMsg.RoomDeleted(Either.Value(Unit)), app).second as IO.Actions).runs())
        assertSame(IO.None, empty.updateRooms(http, RoomsMsg.RoomDeleted(failure), app).second)
        // A created room triggers the same messages as the initial rooms load.
        assertEquals(InitialRoomsMsgs(), (empty.updateRooms(http,
            RoomsMsg.RoomCreated(Either.Value(core.RoomCreationResult(2, 5))), app).second as IO.Actions).runs())
        // Without a session a request is not sent.
        assertSame(IO.None, empty.updateRooms(http, RoomsMsg.GetRoom(1), app).second)
    }
}
