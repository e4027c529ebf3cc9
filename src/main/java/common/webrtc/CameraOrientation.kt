/*
 * The side a camera faces, used as the before and after state of a switch.
 */
package common.webrtc

enum class CameraOrientation {
    FRONT,
    BACK
}
