/*
 * Holds the shared channel for recorded video Uris, a hook run when the camera view attaches, and
 * a terms warning dialog. The dialog's OK button only closes it, and its terms button asks for a
 * document load through send. However the dialog closes, the dismiss listener then asks for the
 * user's room.
 */
package ui.streamingUI

import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.konektr.android.R
import common.whenAttached
import core.DocumentMsg
import core.RoomsMsg
import core.User
import core.send
import io.reactivex.subjects.PublishSubject

/**
 * Hot subject with no replay: a subscriber only receives Uris emitted after it subscribes, so
 * earlier pushes from VideoSaveCallback never reach it.
 */
val videoUploadSubject: PublishSubject<Uri> = PublishSubject.create<Uri>()

internal fun View.onCameraView() {
    whenAttached(AddStreamCameraOnView(this))
}

fun View.showWarningTC(user: User) {
    val alert = androidx.appcompat.app.AlertDialog.Builder(this.context)

    alert.setTitle("Warning")
    alert.setMessage(
        "Hey ${user.username}" +
                "\nJust a friendly reminder that you are solely responsible for any activities conducted during your Live Stream or Video Call.\n" +
                "We strongly prohibit any violent or illegal behavior. We strongly condemn hate speech including but not limited to racism, sexism, xenophobia and homophobia. Sexual activity is alsso prohibited.\n" +
                "Before accepting a Live stream, consider whether the performing is within your interest and ability.\n" +
                "Our platform is NOT responsible for any injuries, property losses, or damages sustained during your Live Stream Video or Call. Continue if you have read and acknowledge our Terms and Conditions"
    )
    alert.setPositiveButton(android.R.string.ok) { dialog, _ ->
        dialog.dismiss()
    }
    alert.setNegativeButton(R.string.terms_and_conditions) { dialog, which ->
        send(DocumentMsg.LoadDocument("terms_of_service_publisher"))
    }
    alert.setOnDismissListener {
        // This runs on every close, whether by either button or a back press, so GetMyRoom also
        // follows the terms document request.
        send(RoomsMsg.GetMyRoom)
    }

    //// display dialog
    val dialog: AlertDialog = alert.create()
    val messageView: TextView? = dialog.findViewById(android.R.id.message)
    messageView?.gravity = Gravity.CENTER

    dialog.show()
}
