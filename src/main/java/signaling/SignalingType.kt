/*
 * The codes are explicit and skip 14, 17 and 18, so a type's ordinal differs from its value from
 * RECEIVING_ENABLED onward.
 */
package signaling

enum class SignalingType(val value: Int) {
    SUBSCRIBE(0),
    CALL(1),
    ANSWER(2),
    DECLINE(3),
    CANDIDATE(4),
    ACCEPT(5),
    DONE(6),
    CALL_START(7),
    PING(8),
    FINISH_CALL(9),
    SUBSCRIBE_USERS_STATES(10),
    UNSUBSCRIBE_USERS_STATES(11),
    USERS_STATES_UPDATE(12),
    CHANGE_STATE(13),
    RECEIVING_ENABLED(15),
    MESSAGE(16),
    CREDITS_RECHARGED(19),
    TIP(20)
}
