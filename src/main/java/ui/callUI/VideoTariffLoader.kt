/*
 * When the publisher profile has loaded, stores its call tariff in the shared DoubleRef and asks
 * for the video call tariff of that publisher's id. Other states are ignored.
 */
package ui.callUI

import android.util.Log
import android.view.View

import common.DataBundle
import common.NestedScope
import common.State

import core.ApiError
import core.User
import core.UserId
import core.UserMsg
import core.send

import kotlin.jvm.internal.Ref

internal class VideoTariffLoader(
    val videoCallTerrif: Ref.DoubleRef,
    val callView: View
) : (NestedScope, State<ApiError, DataBundle<User>>) -> Unit {
    override fun invoke(nestedScope: NestedScope, publisherProfile: State<ApiError, DataBundle<User>>) {
        when (publisherProfile) {
            is State.Value -> {
                val myPublisherId = publisherProfile.value.data.id
                Log.d("myPublisherTarrif", publisherProfile.value.data.callTariff.toString())
                // The non-null assertion throws if the loaded profile carries no callTariff, and
                // in that case the load request below is never sent.
                videoCallTerrif.element = publisherProfile.value.data.callTariff!!
                callView.send(UserMsg.LoadVideoCallTerrif(UserId(myPublisherId)))
                Log.d("myPublisherInfo", publisherProfile.value.data.toString())

            }
            else -> Unit
        }

    }
}
