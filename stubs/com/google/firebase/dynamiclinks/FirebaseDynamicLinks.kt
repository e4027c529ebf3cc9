// Stand-in for Firebase Dynamic Links: no link service here, getDynamicLink completes with the link
// the intent carries as its data, or with null when the intent has none.
package com.google.firebase.dynamiclinks

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent.data?.let { PendingDynamicLinkData(it) })

    companion object {
        internal val instance = FirebaseDynamicLinks()
    }
}
