// Stand-in for Firebase ML translator options: source and target language codes
// (FirebaseTranslateLanguage constants).
package com.google.firebase.ml.naturallanguage.translate

class FirebaseTranslatorOptions(val sourceLanguage: Int, val targetLanguage: Int) {
    class Builder {
        private var source = FirebaseTranslateLanguage.EN
        private var target = FirebaseTranslateLanguage.EN

        fun setSourceLanguage(language: Int) = apply { source = language }

        fun setTargetLanguage(language: Int) = apply { target = language }

        fun build() = FirebaseTranslatorOptions(source, target)
    }
}
