// Stand-in for Firebase ML translator options: the source and target languages (FirebaseTranslateLanguage
// constants), which the stand-in translator does not read.
package com.google.firebase.ml.naturallanguage.translate

class FirebaseTranslatorOptions private constructor() {
    class Builder {
        fun setSourceLanguage(language: Int) = this

        fun setTargetLanguage(language: Int) = this

        fun build() = FirebaseTranslatorOptions()
    }
}
