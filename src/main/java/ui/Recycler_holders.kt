/*
 * Each of these RecyclerListView extensions replaces the list's contents with a single empty_item
 * row. showEmptyItem fills the row from its arguments and hides any text part that has nothing to
 * show. showErrorItem uses a fixed image, title and retry label, and takes its message from the
 * ApiError.
 */
package ui

import com.konektr.android.R
import common.RecyclerListView
import common.getMessage
import common.handleError
import common.showAs
import common.extensions.beVisibleIf
import common.extensions.onClick
import common.extensions.string
import core.ApiError
import kotlinx.android.synthetic.main.empty_item.view.*

fun RecyclerListView.showEmptyItem(
    image: Int,
    title: String? = null,
    message: String? = null,
    actionName: String? = null,
    action: () -> Unit = {}
) {
    this.show(
        listOf(
            R.layout.empty_item.showAs {
                empty_screen_image.setImageResource(image)
                empty_screen_title.text = title
                empty_screen_message.text = message
                empty_screen_action.text = actionName
                empty_screen_action.onClick(action)
                // Blank counts as missing, so a title of "" or " " hides the title view. An action
                // with a null actionName stays attached, but its button is hidden.
                empty_screen_title.beVisibleIf(!title.isNullOrBlank())
                empty_screen_message.beVisibleIf(!message.isNullOrBlank())
                empty_screen_action.beVisibleIf(!actionName.isNullOrBlank())
            }
        )
    )
}

fun RecyclerListView.showErrorItem(error: ApiError, action: () -> Unit) {
    this.show(
        listOf(
            R.layout.empty_item.showAs {
                empty_screen_image.setImageResource(R.drawable.ic_no_result)
                empty_screen_title.text = string(R.string.error_title)
                // The message comes from handleError applied to the error, then getMessage
                // resolved with the row's context.
                empty_screen_message.text = error.handleError().getMessage(context)
                empty_screen_action.text = string(R.string.try_again)
                empty_screen_action.onClick(action)
            }
        )
    )
}
