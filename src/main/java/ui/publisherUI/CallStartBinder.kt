/*
 * Starts the call screen from a loaded publisher detail and the current credit state each time the
 * triple is emitted.
 */
package ui.publisherUI

import android.util.Log
import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.log
import common.getValueOrNull
import core.ApiError
import core.ArticlePublisher
import core.PublisherDetail
import kotlin.Triple
import kotlin.Unit
import ui.callUI.startCallActivity

internal class CallStartBinder(
    private val view: View
) : (NestedScope, Triple<Unit, State.Value<DataBundle<PublisherDetail>>, State<ApiError, DataBundle<Int>>>) -> Unit {
    override fun invoke(nestScope: NestedScope, publisherCredits: Triple<Unit, State.Value<DataBundle<PublisherDetail>>, State<ApiError, DataBundle<Int>>>) {
        // The first element is only the trigger, and the publisher state is already typed as a
        // Value, so its data is read without checks.
        val (_, publisherState, creditState) = publisherCredits
        log(publisherState.value.data, "PublisherState")
        Log.d("PublisheerState", publisherState.value.data.toString())
        view.startCallActivity(
            with(publisherState.value.data) {
                // The username joins first and last name with one space, and the call tariff is
                // the literal 10.
                ArticlePublisher(
                    id = this.id,
                    username = this.firstname + " " + this.lastname,
                    image = this.image,
                    callTariff = 10
                )
            },
            creditState.getValueOrNull()?.data
        )
    }
}
