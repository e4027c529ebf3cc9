// Stand-in for Firebase Instance ID: instanceId is a task completing with this device's token,
// made once (a random UUID) and kept in the SharedPreferences file "firebase_instance_id" of the
// running application, so later calls give the same token.
package com.google.firebase.iid

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    val instanceId: Task<InstanceIdResult>
        get() = synchronized(this) {
            val prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).commit() }
            Tasks.forResult(InstanceIdResult(token))
        }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
