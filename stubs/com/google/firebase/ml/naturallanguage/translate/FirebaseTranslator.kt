// Stand-in for Firebase ML's on-device translator: no language models here, so the model download
// completes at once and translate returns the text it is given.
package com.google.firebase.ml.naturallanguage.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseTranslator(options: FirebaseTranslatorOptions) {
    fun downloadModelIfNeeded(): Task<Void?> = Tasks.forResult(null)

    fun translate(text: String): Task<String> = Tasks.forResult(text)

    fun close() {}
}
