/*
 * Callback that takes a view and does nothing with it.
 */
package ui.homeUI

import android.view.View

val LiveShowAsNoop = { showAs: View -> }
