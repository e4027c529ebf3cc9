/*
 * Builders that turn a layout id and a binder lambda into a ListItem, with every hook optional.
 */
package common

import android.view.View

/**
 * Binder-only form; with no argument it yields an item whose binder does nothing.
 */
fun Int.showAs(show: View.() -> Unit = { }): ListItem =
    showAs(null, null, null, null, null, null, null, show)

/**
 * Core builder: the receiver becomes layoutId and the trailing show lambda becomes bindFunction,
 * run with the View as receiver; isSame and changePayload feed the adapter's diffing.
 */
fun Int.showAs(
    data: Any? = null,
    showChanges: ((v: View, data: Any?, payload: List<Any?>) -> Unit)? = null,
    isSame: ((o: Any?, n: Any?) -> Boolean?)? = null,
    changePayload: ((o: Any?, n: Any?) -> Any?)? = null,
    onDetach: ((v: View) -> Unit)? = null,
    onRecycle: ((v: View) -> Unit)? = null,
    onVisible: ((v: View) -> Unit)? = null,
    show: View.() -> Unit
): ListItem = ListItem(this, showChanges, show, data, isSame, changePayload, onDetach, onRecycle, onVisible)

/**
 * Data and the binder only, as the chat rows pass them.
 */
fun Int.showAs(data: Any?, show: View.() -> Unit): ListItem = showAs(data, null, null, null, null, null, null, show)

/**
 * The same item with the layout passed first, as most screens call it.
 */
@JvmName("showAsLayout")
fun showAs(
    layout: Int,
    data: Any? = null,
    showChanges: ((v: View, data: Any?, payload: List<Any?>) -> Unit)? = null,
    isSame: ((o: Any?, n: Any?) -> Boolean?)? = null,
    changePayload: ((o: Any?, n: Any?) -> Any?)? = null,
    onDetach: ((v: View) -> Unit)? = null,
    onRecycle: ((v: View) -> Unit)? = null,
    onVisible: ((v: View) -> Unit)? = null,
    show: View.() -> Unit = { }
): ListItem = layout.showAs(data, showChanges, isSame, changePayload, onDetach, onRecycle, onVisible, show)
