// Stand-in for Firebase ML natural language: hands out translators (see FirebaseTranslator).
package com.google.firebase.ml.naturallanguage

import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions

class FirebaseNaturalLanguage private constructor() {
    fun getTranslator(options: FirebaseTranslatorOptions) = FirebaseTranslator(options)

    companion object {
        private val instance = FirebaseNaturalLanguage()

        @JvmStatic
        fun getInstance() = instance
    }
}
