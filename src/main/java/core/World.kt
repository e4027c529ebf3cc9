package core

import android.location.Location

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class World(
  var date: () -> Date = { Date() },
  var locale: () -> Locale = { Locale.getDefault() },
  var timezone: () -> TimeZone = { TimeZone.getDefault() },
  var currentLocation: () -> Location? = { null }
) {
  // The time comes from date(), but the zone and locale are the JVM defaults, not timezone() or
  // locale().
  fun currentCalendar(): Calendar = Calendar.getInstance().apply {
    timeInMillis = date().time
  }
}
