/*
 * Toolbar that moves itself below the status bar by setting its top margin to the status bar's top
 * inset whenever window insets are applied. All three constructors install the same listener, so
 * this happens however the view is created.
 */
package ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import common.extensions.setMargins

open class InsetToolbar: Toolbar {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // A status bar inset of 72 px gives a 72 px top margin, while the other three margins
            // are forced to 0.
            setMargins(0, inset, 0, 0)
            // Returning the insets unchanged passes them on to other views.
            insets
        }
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            setMargins(0, inset, 0, 0)
            insets
        }
    }
    constructor(context: Context) : super(context) {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            setMargins(0, inset, 0, 0)
            insets
        }
    }
}
