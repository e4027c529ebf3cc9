/*
 * Reduces each CallMsg to a new AppState and an IO, and defines the three GET helpers it uses
 * through getJson. Credits and earned credits load with load, so they keep their old value while a
 * new one loads. The calling user's profile and the call tariff use cleanLoad.
 * SetCalculatedCredits stores a value worked out on the device as if it had been loaded, until the
 * next CreditsLoaded replaces it. NewCallNotification appends to callNotifications; no branch here
 * removes one.
 */
package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.cleanLoad
import common.double
import common.get
import common.int
import common.load
import common.loadFinished
import common.noIo
import okhttp3.Response

/**
 * The caller's profile and a publisher's tariff are dropped before loading another user's, so no
 * screen sees the previous user's data while the new one loads.
 */
fun AppState.updateCall(
    http: (Http) -> Either<HttpError, Response>,
    m: CallMsg
): Pair<AppState, IO<Msg>> = when (m) {
    is CallMsg.LoadCallingUserProfile -> withToken { token ->
        callingUser.cleanLoad(getUserProfile(http, m.userId, token, CallMsg::CallingUserProfileLoaded))
            .let { (s, io) -> copy(callingUser = s) to io }
    }
    is CallMsg.CallingUserProfileLoaded -> copy(callingUser = callingUser.loadFinished(m.result)) to noIo
    is CallMsg.ResetCallingUser -> copy(callingUser = State.Null) to noIo
    is CallMsg.LoadCredits -> withToken { token ->
        credits.load(loader = getCredits(http, token, CallMsg::CreditsLoaded)).let { (s, io) -> copy(credits = s) to io }
    }
    is CallMsg.CreditsLoaded -> copy(credits = credits.loadFinished(m.result)) to noIo
    // Credits counted down on the device during a call, shown until the next load.
    is CallMsg.SetCalculatedCredits -> copy(credits = credits.loadFinished(Either.Value(m.credits))) to noIo
    is CallMsg.LoadEarnedCredits -> withToken { token ->
        publisherCredits.load(loader = getEarnedCredits(http, token, CallMsg::EarnedCreditsLoaded))
            .let { (s, io) -> copy(publisherCredits = s) to io }
    }
    is CallMsg.EarnedCreditsLoaded -> copy(publisherCredits = publisherCredits.loadFinished(m.result)) to noIo
    is CallMsg.LoadVideoCallTariff -> withToken { token ->
        callTariff.cleanLoad(getCallTariff(http, m.userId, token, CallMsg::VideoCallTariffLoaded))
            .let { (s, io) -> copy(callTariff = s) to io }
    }
    is CallMsg.VideoCallTariffLoaded -> copy(callTariff = callTariff.loadFinished(m.result)) to noIo
    is CallMsg.NewCallNotification -> copy(callNotifications = callNotifications + m.notification) to noIo
}

/**
 * Reads the "credits" int of user/credits. A missing or non-integer value becomes an error through
 * parse.
 */
fun getCredits(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, Int>) -> Msg) =
    getJson(http, "user/credits", token, toMsg) { parse { this["credits"].int } }

/**
 * Reads the same "credits" key as getCredits, so the two requests differ only in their path.
 */
fun getEarnedCredits(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, Int>) -> Msg) =
    getJson(http, "publisher/earned-credits", token, toMsg) { parse { this["credits"].int } }

/** The same answer as the user's tariff of UserMsg.LoadVideoCallTerrif, read as a Double. */
fun getCallTariff(http: (Http) -> Either<HttpError, Response>, userId: UserId, token: Token, toMsg: (Either<ApiError, Double>) -> Msg) =
    getJson(http, "user/${userId.id}/call-tariff", token, toMsg) { parse { this["price"].double } }
