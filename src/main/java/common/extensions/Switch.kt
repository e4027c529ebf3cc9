/*
 * Turns user clicks on a switch into a stream of its checked state.
 */
package common.extensions

import androidx.appcompat.widget.SwitchCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

fun SwitchCompat.toggles(): Observable<Boolean> {
    val subject = PublishSubject.create<Boolean>()
    // Only clicks emit; setting isChecked in code does not.
    setOnClickListener { subject.onNext(isChecked) }
    return subject
}
