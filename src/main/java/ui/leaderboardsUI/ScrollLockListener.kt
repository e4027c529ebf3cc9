/*
 * Publishes to the lock subject on every scroll state change: true for state 1, RecyclerView's
 * dragging state, and false for idle or settling.
 */
package ui.leaderboardsUI

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.subjects.BehaviorSubject

class ScrollLockListener(val lockSubject: BehaviorSubject<Boolean>) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Locked while the user is dragging the list
        lockSubject.onNext(newState == 1)
    }
}
