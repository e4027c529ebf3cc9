/*
 * Records each NumberPicker change by storing the new picker value in the shared IntRef, which
 * TipSendClickListener uses as its tipValues index.
 */
package ui.articlesUI

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class TipValueChangeListener(private val currentTipValue: Ref.IntRef) : NumberPicker.OnValueChangeListener{
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        Log.d("NumberPicker", "Changed from $oldVal to $newVal")
        currentTipValue.element = newVal
    }

}
