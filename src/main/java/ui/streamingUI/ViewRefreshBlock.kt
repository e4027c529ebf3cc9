package ui.streamingUI

import android.view.View

import kotlinx.coroutines.CoroutineScope

/**
 * The block ActivityRefreshTimerTask runs on the main thread: it slides the camera description away.
 */
class ViewRefreshBlock(private val view: View) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        hideCameraDescription(view)
    }
}
