/*
 * Wires the claps control once the user's state holds a value. A tap adds one clap and a long
 * press adds ten; each emits the running count to a subject and animates a "+N" label. The count
 * lives in an IntRef owned by the caller, so it persists across taps and re-binds. Once it reaches
 * the user's total claps, the next press resets it to 0 and shows the claps bottom sheet. Each
 * call replaces the previous listeners.
 */
package ui.articlesUI

import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.User
import io.reactivex.subjects.PublishSubject
import kotlin.Pair
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class ClapsBind(private val view: View, private val clapsCountToSend: Ref.IntRef, private val onClapClicked: PublishSubject<Int>, private val clapsCountAnimation: Animation) : Lambda<Unit>(2), ((NestedScope, Pair<BottomSheetDialog, State<ApiError, DataBundle<User>>>) -> Unit) {
    override fun invoke(bind: NestedScope, pair: Pair<BottomSheetDialog, State<ApiError, DataBundle<User>>>) {
        val (clapsBottomSheet, userState) = pair
        if(userState is State.Value) {
            val availableClaps = userState.value.data.totalClapsCount
            Log.d("availableClicks", availableClaps.toString())
            view.findViewById<TextView>(R.id.article_detail_claps_tw).setOnClickListener {
                Log.d("claps_click", "claps clicked")
                // With 3 claps available, taps emit 1, 2 and 3. The fourth tap resets the count
                // and opens the sheet instead of emitting.
                if(clapsCountToSend.element < availableClaps) {
                    clapsCountToSend.element++
                    onClapClicked.onNext(clapsCountToSend.element)
                    view.findViewById<TextView>(R.id.article_detail_claps_count_tw).text = "+${clapsCountToSend.element}"
                    view.findViewById<TextView>(R.id.article_detail_claps_count_tw).startAnimation(clapsCountAnimation)
                } else {
                    clapsCountToSend.element = 0
                    clapsBottomSheet.show()
                }
            }

            // Long press adds ten claps; the emitted and shown count is capped at the available claps
            view.findViewById<TextView>(R.id.article_detail_claps_tw).setOnLongClickListener {
                if(clapsCountToSend.element < availableClaps) {
                    clapsCountToSend.element += 10
                    // Only the emitted and shown value is capped. With 25 available and a count of
                    // 20, the count becomes 30 while 25 is emitted, so the next tap or long press
                    // resets it.
                    val cappedCount = Math.min(clapsCountToSend.element, availableClaps)
                    onClapClicked.onNext(cappedCount)
                    view.findViewById<TextView>(R.id.article_detail_claps_count_tw).text = "+$cappedCount"
                    view.findViewById<TextView>(R.id.article_detail_claps_count_tw).startAnimation(clapsCountAnimation)
                } else {
                    clapsCountToSend.element = 0
                    clapsBottomSheet.show()
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
        }
    }
}
