/*
 * Drives a once-per-second countdown display for a scheduled room in two variants: one for a room
 * draft that is combined with each timer tick, and one for an existing RoomItem. Both are set up
 * inside whenAttached and write into the same child views, a scheduled_time container holding day,
 * hour and minute frames with their text labels. The draft variant also clears a schedule whose
 * time has passed by sending an updated draft through send, so the draft stream it reads from is
 * also one it feeds.
 */
package ui.streamingUI

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import common.latestToPair
import common.whenAttached
import common.extensions.beInvisible
import common.extensions.beVisibleIf

import core.RoomDraft
import core.RoomItem
import core.RoomsMsg
import core.World
import core.send

import io.reactivex.Observable

import java.util.Date
import java.util.concurrent.TimeUnit

import com.konektr.android.R

fun View.scheduledCountdownDraft(draftSubject: Observable<RoomDraft>) {
    this.whenAttached {
        // Each second the tick is paired with the latest draft; the tick value itself is ignored.
        bind(Observable.interval(1, TimeUnit.SECONDS).latestToPair(draftSubject)) { (_, moderator) ->
            val countdown = moderator.countdown
            findViewById<LinearLayout>(R.id.scheduled_time).beVisibleIf(countdown != null)
            if (moderator.scheduledAt == null) {
                // With no schedule the container is hidden even if a countdown exists, overriding
                // the line above, and nothing else is updated this tick.
                findViewById<LinearLayout>(R.id.scheduled_time).beInvisible()
                return@bind
            }
            val now:Date = World().date()
            // A schedule that has already passed is cleared from the draft
            if(moderator.scheduledAt!!.before(now)) {
                // Execution continues after sending, so this tick still renders whatever countdown
                // the past-due draft holds.
                val draft = moderator.copy(scheduledAt = null)
                send(RoomsMsg.UpdateRoomDraft(draft))
            }
            if (countdown != null) {
                findViewById<FrameLayout>(R.id.scheduled_day).beVisibleIf(countdown.days > 0)
                findViewById<FrameLayout>(R.id.scheduled_hour).beVisibleIf(countdown.hours > 0 || countdown.days > 0)
                // The minutes frame also serves as the seconds display, so it stays visible while
                // any unit is nonzero; e.g. 0 d 0 h 0 min 5 s hides the day and hour frames and
                // shows "5 s".
                findViewById<FrameLayout>(R.id.scheduled_minutes).beVisibleIf(countdown.minutes > 0 || countdown.seconds > 0 || countdown.hours > 0 || countdown.days > 0)
                findViewById<TextView>(R.id.scheduled_day_tv).text = "${countdown.days} d"
                findViewById<TextView>(R.id.scheduled_hour_tv).text = "${countdown.hours} h"
                // For example, 2 d 0 h 3 min shows all three frames as "2 d", "0 h" and "3 min";
                // seconds appear only when minutes is zero.
                findViewById<TextView>(R.id.scheduled_minutes_tv).text = if (countdown.minutes > 0) {
                    "${countdown.minutes} min"
                } else {
                    "${countdown.seconds} s"
                }
            }
        }
    }
}
/**
 * Same rendering as the draft variant, but it re-reads countdown from the RoomItem passed in on
 * each tick and never clears a schedule.
 */
fun View.scheduledCountdown(room: RoomItem) {
    this.whenAttached {
        bind(Observable.interval(1, TimeUnit.SECONDS)) { _ ->
            val countdown = room.countdown
            findViewById<LinearLayout>(R.id.scheduled_time).beVisibleIf(countdown != null)
            if (countdown != null) {
                findViewById<FrameLayout>(R.id.scheduled_day).beVisibleIf(countdown.days > 0)
                findViewById<FrameLayout>(R.id.scheduled_hour).beVisibleIf(countdown.hours > 0 || countdown.days > 0)
                findViewById<FrameLayout>(R.id.scheduled_minutes).beVisibleIf(countdown.minutes > 0 || countdown.seconds > 0 || countdown.hours > 0 || countdown.days > 0)
                findViewById<TextView>(R.id.scheduled_day_tv).text = "${countdown.days} d"
                findViewById<TextView>(R.id.scheduled_hour_tv).text = "${countdown.hours} h"
                findViewById<TextView>(R.id.scheduled_minutes_tv).text = if (countdown.minutes > 0) {
                    "${countdown.minutes} min"
                } else {
                    "${countdown.seconds} s"
                }
            }
        }
    }
}
