/*
 * Runs an action with an Attached receiver at once if the view is attached, otherwise when it next
 * attaches.
 */
package common

import android.view.View

fun View.whenAttached(action: Attached.() -> Unit) {
    if (isAttachedToWindow) {
        action(Attached(this))
    } else {
        // The listener stays registered, so the action also runs on each later attach.
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewAttachedToWindow(view: View) {
                action(Attached(this@whenAttached))
            }

            override fun onViewDetachedFromWindow(view: View) {}
        })
    }
}
