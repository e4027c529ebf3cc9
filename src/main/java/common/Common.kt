/*
 * Small helpers that run code only below or only from API level 24, and that format dates and
 * currency amounts using the default locale.
 */
package common

import android.os.Build
import android.text.format.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale

fun runBeforeNougat(action: () -> Unit) {
    if (Build.VERSION.SDK_INT < 24) action()
}

fun runOnNugat(action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= 24) action()
}

fun Date.dateFormat(format: String = "dd. MM. yyyy"): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

/**
 * Uses the same default pattern as the Date version, but takes epoch milliseconds and formats with
 * Android's DateFormat.
 */
fun Long.dateFormat(format: String = "dd. MM. yyyy"): String =
    Calendar.getInstance(Locale.getDefault()).apply { timeInMillis = this@dateFormat }.let {
        DateFormat.format(format, it).toString()
    }

/**
 * Returns null when formatting the amount throws an exception.
 */
fun formatCurrency(currencyCode: String, amount: Float): String? {
    val format = NumberFormat.getCurrencyInstance()
    format.maximumFractionDigits = 2
    // Allows up to two decimals and drops trailing zeros, so 12.0 prints with no fraction and
    // 3.456 rounds to 3.46.
    format.minimumFractionDigits = 0
    format.currency = Currency.getInstance(currencyCode)
    val formatted = try {
        format.format(amount)
    } catch (e: Exception) {
        null
    }
    return formatted
}

fun <A> A.logE(tag: String): A =
    this

@JvmName("logEValue")
fun <A> logE(value: A, tag: String): A = value.logE(tag)
