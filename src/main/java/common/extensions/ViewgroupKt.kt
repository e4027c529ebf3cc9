/*
 * Returns a fresh list of the child views by index on every read.
 */
package common.extensions

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: List<View>
    get() = List(childCount) { getChildAt(it) }
