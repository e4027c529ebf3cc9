// Stands in for SingleDateAndTimePicker's dialog (com.github.florent37.singledateandtimepicker.dialog): the
// platform's date picker, then its time picker, starting from the default date (else now); the chosen Date goes
// to the listener.
package com.github.florent37.singledateandtimepicker.dialog

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

class SingleDateAndTimePickerDialog {

    class Builder(private val context: Context) {
        private val calendar = Calendar.getInstance()
        private var listener: (Date) -> Unit = {}

        fun defaultDate(date: Date) = apply { calendar.time = date }

        /** The platform pickers come as dialogs, so the sheet and wheel looks change nothing. */
        fun bottomSheet() = this
        fun curved() = this

        fun listener(listener: (Date) -> Unit) = apply { this.listener = listener }

        fun display() {
            DatePickerDialog(context, { _, year, month, day ->
                calendar.set(year, month, day)
                TimePickerDialog(context, { _, hour, minute ->
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)
                    listener(calendar.time)
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
}
