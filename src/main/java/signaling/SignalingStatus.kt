/*
 * The status codes are set explicitly, so reordering the entries does not change them.
 */
package signaling

enum class SignalingStatus(val value: Int) {
    Success(0),
    GeneralError(1),
    InvalidToken(2),
    Unreachable(3),
    Unauthorized(4),
    UnsupportedMessage(5)
}
