package ui.streamingUI

import android.view.View
import io.reactivex.subjects.PublishSubject
import ui.dialog.BaseKonektrDialog

/**
 * This class is responsible for handling the click event on the "Stop Challenge Video" button.
 *
 * @property subject The subject to be notified when the button is clicked.
 * @property dialog The dialog associated with the button.
 */
class StopChallengeVideoClick(
    private val subject: PublishSubject<Unit>,
    private val dialog: BaseKonektrDialog,
) : View.OnClickListener {

    /**
     * Invoked when the user clicks the button.
     * It emits the click event and dismisses the dialog.
     */
    override fun onClick(view: View?) {
        // Emit the click event.
        subject.onNext(Unit)

        // Dismiss the dialog.
        dialog.dismiss()
    }
}
