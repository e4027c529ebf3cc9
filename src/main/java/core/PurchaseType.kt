/*
 * Lists the purchase categories as a fixed set of constants.
 */
package core

enum class PurchaseType {
    ONETOONE, VIDEO, PREMIUM, TIP, PREMIUM_CONTENT, ROOM_TIP, ROOM_ENTRY, CHALLENGE
}
