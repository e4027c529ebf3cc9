package ui.homeUI

import android.view.View

/**
 * Same as LiveShowAsNoop1: accepts a view and ignores it.
 */
val LiveShowAsNoop2 = { showAs: View -> }
