/*
 * Binds the user's clap balance to the clap button, but only once the user state holds a value;
 * loading and failure states leave the button untouched. The button shows the total. A tap adds
 * one pending clap through ClapClickListener, and a long press adds ten. Both paths write the same
 * counter and emit on the same subject, and both open the claps product sheet once the balance is
 * used up.
 */
package ui.streamingUI

import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import com.konektr.android.R

import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.string

import core.ApiError
import core.ProductType
import core.User

import io.reactivex.subjects.PublishSubject

import kotlin.jvm.internal.Ref
import kotlin.math.min

import ui.callUI.createProductBottomSheet

class ClapsBinder(
    private val view: View,
    private val clapsCountToSend: Ref.IntRef,
    private val onClapClicked: PublishSubject<Int>,
    private val clapsCountAnimation: Animation
) : Function2<NestedScope, State<ApiError, DataBundle<User>>, Unit> {

    override fun invoke(currentScope: NestedScope, user: State<ApiError, DataBundle<User>>) {
        when (user) {
            is State.Value -> {
                val totalClapsCount = user.value.data.totalClapsCount
                view.findViewById<MaterialButton>(R.id.clap_bt).text =
                    totalClapsCount.toString()

                // The listener is rebuilt for each new value, so availableClicks follows the
                // latest total.
                view.findViewById<MaterialButton>(R.id.clap_bt).setOnClickListener(
                    ClapClickListener(
                        clapsCountToSend = clapsCountToSend,
                        availableClicks = totalClapsCount,
                        onClapClicked = onClapClicked,
                        view = view,
                        clapsCountAnimation = clapsCountAnimation
                    )
                )

                view.findViewById<MaterialButton>(R.id.clap_bt).setOnLongClickListener { _ ->

                    if (clapsCountToSend.element < totalClapsCount) {
                        // Only the emitted and displayed count is capped at the total; the stored
                        // counter is not. With total 25 and counter 20, a long press stores 30 and
                        // shows +25. The next long press finds 30 not below 25, so it resets the
                        // counter to 0 and opens the product sheet.
                        clapsCountToSend.element += 10
                        val clapsCount = min(clapsCountToSend.element, totalClapsCount)

                        onClapClicked.onNext(clapsCount)
                        view.findViewById<TextView>(R.id.claps_count_tw).text = "+$clapsCount"
                        view.findViewById<TextView>(R.id.claps_count_tw)
                            .startAnimation(clapsCountAnimation)
                    } else {
                        clapsCountToSend.element = 0
                        view.createProductBottomSheet(
                            view.string(R.string.product_bs_title_claps),
                            view.string(R.string.product_bs_subtitle_claps),
                            ProductType.CLAPS
                        ).show()
                    }
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    true
                }
            }
            else -> {
            }
        }
    }


}
