// Stand-in for Firebase ML's language codes: one number per language the code picks.
package com.google.firebase.ml.naturallanguage.translate

object FirebaseTranslateLanguage {
    const val AF = 0
    const val AR = 1
    const val BE = 2
    const val CS = 3
    const val DE = 4
    const val EN = 5
    const val ES = 6
    const val LT = 7
    const val NL = 8
    const val RU = 9
    const val SK = 10
}
