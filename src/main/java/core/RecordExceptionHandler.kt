/*
 * Passes each Throwable it receives to Firebase Crashlytics, which records it as a non-fatal
 * exception.
 */
package core

import com.google.firebase.crashlytics.FirebaseCrashlytics

object RecordExceptionHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(it)
    }
}
