/*
 * Shows a dialog with three buttons. One only closes it. One starts a new article by resetting the
 * draft and opening the photo picker. One opens the stream camera screen. Every button dismisses
 * the dialog after it acts.
 */
package ui.homeUI

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.konektr.android.R
import core.ArticlesFormMsg
import core.send
import ui.addArticleUI.PickPhotosActivity
import ui.dialog.BaseKonektrDialog
import ui.streamingUI.AddStreamCameraActivity

fun View.showAddContentBottomSheet() {
    BaseKonektrDialog(context, R.layout.dialog_add_content) { dialog, view ->
        val btnOk: AppCompatButton = view.findViewById(R.id.btn_ok)
        btnOk.setOnClickListener {
            dialog.dismiss()
        }
        val createArticleButton: AppCompatButton = view.findViewById(R.id.btn_create_article)
        createArticleButton.setOnClickListener {
            // Clears any earlier article draft before the picker opens, so the new article starts
            // empty.
            send(ArticlesFormMsg.ResetArticleDraft)
            context.apply {
                startActivity(Intent(this, PickPhotosActivity::class.java).apply {
                    // Asks the picker to open in gallery mode.
                    putExtra("GALLERY_PICKER",true)
                })
            }
            dialog.dismiss()
        }
        val createStreamButton: AppCompatButton = view.findViewById(R.id.btn_create_stream)
        createStreamButton.setOnClickListener {
            AddStreamCameraActivity.start(context)
            dialog.dismiss()
        }
    }.show()
}
