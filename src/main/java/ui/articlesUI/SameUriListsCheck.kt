package ui.articlesUI

import common.extensions.getUriWithoutParameters

// True unless both are lists and some URI of the old list has no match, ignoring parameters, in the new one
object SameUriListsCheck :
    (Any?, Any?) -> Boolean {
    override fun invoke(old: Any?, new: Any?): Boolean {
        if (old !is List<*> || new !is List<*>) return true
        // Elements must be Strings or the casts throw; an empty old list returns true without
        // checks.
        return old.all { item ->
            new.any { i ->
                (item as String).getUriWithoutParameters() ==
                        (i as String).getUriWithoutParameters()
            }
        }

    }
}
