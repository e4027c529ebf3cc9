package ui.homeUI

private object NotificationItemCallback2 : () -> Unit {
    override fun invoke() {

    }
}
