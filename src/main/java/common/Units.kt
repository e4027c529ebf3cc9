/*
 * Int extensions build Duration values in milliseconds and now() wraps the clock in a Timestamp.
 * Other extensions turn "HH:mm" text into epoch milliseconds and format epoch milliseconds as
 * text.
 */
package common

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 1000L makes the product a Long, so large counts such as 30.days do not overflow Int.
 */
val Int.seconds get() = Duration(this * 1000L)

val Int.minutes get() = Duration(this * 1000L * 60)

val Int.hours get() = Duration(this * 1000L * 60 * 60)

val Int.days get() = Duration(this * 1000L * 60 * 60 * 24)

val Int.weeks get() = Duration(this * 1000L * 60 * 60 * 24 * 7)

fun now(): Timestamp = Timestamp(System.currentTimeMillis())

fun Timestamp.isOlderThan(duration: Duration, now: Timestamp = now()): Boolean {
    // The test is strictly greater, so a timestamp exactly one duration old is not older.
    return now.ms - ms > duration.ms
}

val MMMddYYYY = "MMM dd, yyyy"

fun String.hhMMTimestamp(): Long {
    try {
        val split = split(":")
        val hours = split[0].toInt()
        val minutes = split[1].toInt()
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hours)
        cal.set(Calendar.MINUTE, minutes)
        return cal.timeInMillis
    } catch (e: Exception) {
        throw e
    }
}

fun Long.parseDateFormat(format: String): String {
    return SimpleDateFormat(format, Locale.ENGLISH).format(this)
}
