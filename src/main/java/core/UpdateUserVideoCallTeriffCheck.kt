/*
 * Returns true for any VideoCallTeriff bundle and never inspects its data.
 */
package core

import common.DataBundle

internal object UpdateUserVideoCallTeriffCheck : (DataBundle<VideoCallTeriff>) -> Boolean {
    override fun invoke(it: DataBundle<VideoCallTeriff>): Boolean {
       return true
    }
}
