/*
 * Lists the three states a notification can be in: seen, used or new.
 */
package core

enum class NotificationStatus {
    SEEN, USED, NEW
}
