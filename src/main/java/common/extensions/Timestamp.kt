/*
 * Compares timestamps by their millisecond values, either as a whole-unit gap or as a calendar
 * day.
 */
package common.extensions

import common.Timestamp
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.floor

fun Timestamp.difference(second: Timestamp, unit: TimeUnit): Int {
    val diffInMS = abs(ms - second.ms)
    // Integer division truncates, so a gap of 90,000 ms in MINUTES gives 1, and the result is the
    // same in either order.
    return floor((diffInMS / unit.toMillis(1)).toDouble()).toInt()
}

fun Timestamp.isOnSameDay(other: Timestamp): Boolean {
    val calendar1 = Calendar.getInstance().apply {
        timeInMillis = ms
    }
    val calendar2 = Calendar.getInstance().apply {
        timeInMillis = other.ms
    }
    // The fields come from the default time zone, so the outcome depends on the device zone.
    return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
            && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
            && calendar2.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH)
}
