/*
 * Lists four presenter states; each constant passes its own name as status.
 */
package core.streaming.streaming.messages

enum class PresenterStatus(status: String) {
    NO_ROOM("NO_ROOM"), CO_STREAMING("CO_STREAMING"), STREAMING("STREAMING"), IDLE("IDLE");
}
