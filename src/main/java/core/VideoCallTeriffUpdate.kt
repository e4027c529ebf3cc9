/*
 * Wraps a Json payload in a data class, giving it value equality.
 */
package core

import common.Json

data class VideoCallTeriffUpdate(val json: Json)
