/*
 * Messages for the calling flow, mostly as load requests paired with result messages for the
 * calling user's profile, credits, earned credits and video call tariff. Failures travel as
 * ApiError inside Either, alongside reset, calculated credit and notification messages.
 */
package core

import common.Either

sealed class CallMsg : Msg() {
    data class LoadCallingUserProfile(val userId: UserId) : CallMsg()
    data class CallingUserProfileLoaded(val result: Either<ApiError, User>) : CallMsg()
    object ResetCallingUser : CallMsg()

    object LoadCredits: CallMsg()
    data class CreditsLoaded(val result: Either<ApiError, Int>): CallMsg()

    object LoadEarnedCredits: CallMsg()
    data class EarnedCreditsLoaded(val result: Either<ApiError, Int>): CallMsg()
    data class SetCalculatedCredits(val credits: Int): CallMsg()

    data class LoadVideoCallTariff(val userId: UserId): CallMsg()
    data class VideoCallTariffLoaded(val result: Either<ApiError, Double>): CallMsg()

    data class NewCallNotification(val notification: PushNotificationType): CallMsg()
}
