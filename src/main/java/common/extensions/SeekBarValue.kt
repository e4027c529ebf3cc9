/*
 * Holds a seek bar progress reading and whether the user caused it.
 */
package common.extensions

data class SeekBarValue(
    val progress: Int,
    val fromUser: Boolean
)
