/*
 * Shows an article's detail screen through the articleDetail binder and a toolbar menu; a
 * RESULT_OK for request code 10 brings up a payment-success dialog and sends LoadCredits.
 */
package ui.articlesUI

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R

import common.extensions.contentView

import core.CallMsg
import core.send

import ui.callUI.showPaymentSuccessDialog

class ArticleDetailActivity: AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		contentView(R.layout.activity_article_detail, View::articleDetail)

		// Inflates straight into the toolbar's own menu, so the toolbar must already exist from
		// the contentView call above.
		menuInflater.inflate(R.menu.menu_article_detail, findViewById<Toolbar>(R.id.article_detail_toolbar_new).menu)

	}

	fun View.showBottomDialog() {
		val dialog = BottomSheetDialog(context)
		val view: View = layoutInflater.inflate(R.layout.tips_dialog, null)
		dialog.setContentView(view)

		dialog.show()
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (requestCode == 10 && resultCode == RESULT_OK) {
			val parentLayout = window.decorView
			// The dialog is anchored on the decor view, the root view of the whole window.
			parentLayout.showPaymentSuccessDialog()
			send(CallMsg.LoadCredits)
		}
	}

}
