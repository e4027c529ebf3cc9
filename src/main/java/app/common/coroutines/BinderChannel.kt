/*
 * Makes a coroutine SendChannel usable as an Android Binder by delegating every channel call to
 * the wrapped channel.
 */
package app.common.coroutines

import android.annotation.SuppressLint
import android.os.Binder
import kotlinx.coroutines.channels.SendChannel

@SuppressLint("ParcelCreator")
class BinderChannel<V>(channel: SendChannel<V>) : Binder(), SendChannel<V> by channel
