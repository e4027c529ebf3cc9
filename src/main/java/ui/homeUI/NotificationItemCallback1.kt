package ui.homeUI

private object NotificationItemCallback1 : () -> Unit {
    override fun invoke() {
    }
}
