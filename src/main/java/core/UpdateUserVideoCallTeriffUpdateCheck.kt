/*
 * Accepts every VideoCallTeriffUpdate bundle: invoke always returns true and ignores the argument.
 */
package core

import common.DataBundle

internal object UpdateUserVideoCallTeriffUpdateCheck : (DataBundle<VideoCallTeriffUpdate>) -> Boolean {
    override fun invoke(it: DataBundle<VideoCallTeriffUpdate>): Boolean {
       return true
    }
}
