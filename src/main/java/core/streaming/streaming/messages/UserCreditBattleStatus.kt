/*
 * Credit battle readiness of a user, parcelled by constant name in User.
 */
package core.streaming.streaming.messages

enum class UserCreditBattleStatus {
    PENDING,
    READY
}
