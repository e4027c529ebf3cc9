// Stands in for RxPermissions2 (com.tbruyelle.rxpermissions2: RxPermissions, Permission): asks the activity for
// runtime permissions when the result is subscribed to, and emits the answers in the order asked.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class Permission(val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String) =
        ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** One value: whether all were granted. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).all { it.granted }.toObservable()

    /**
     * One Permission per permission. When all are granted already they come at once; otherwise the
     * others are asked for together and all come with the user's answer. Then the stream completes.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val emitAll = { answers: Map<String, Boolean> ->
            permissions.forEach {
                emitter.onNext(
                    Permission(answers[it] ?: isGranted(it), ActivityCompat.shouldShowRequestPermissionRationale(activity, it))
                )
            }
            emitter.onComplete()
        }
        val asked = permissions.filterNot(::isGranted)
        if (asked.isEmpty()) return@create emitAll(emptyMap())
        val launcher = activity.activityResultRegistry.register(
            "rxpermissions#${System.identityHashCode(emitter)}",
            ActivityResultContracts.RequestMultiplePermissions(),
            emitAll
        )
        emitter.setCancellable(launcher::unregister)
        launcher.launch(asked.toTypedArray())
    }

    /** One Permission for all: granted when all are, with a rationale to show when any has one. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { answers ->
            Permission(answers.all { it.granted }, answers.any { it.shouldShowRequestPermissionRationale })
        }.toObservable()

    /** Asks for the permissions on each upstream item and emits their answers. */
    fun <T> ensureEach(vararg permissions: String) =
        ObservableTransformer<T, Permission> { upstream -> upstream.flatMap { requestEach(*permissions) } }
}
