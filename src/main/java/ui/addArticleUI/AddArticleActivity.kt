/*
 * Hosts the add-article screen. It sends a gallery video through trimming and emits the trimmed
 * file on videoUploadSubject. It emits the category picker's chosen article on
 * articleFinishSubject, then closes. It also hides the keyboard when a tap lands outside the
 * focused text field. Results pass through PhotoPickActivity, which calls photosPicked only for
 * Activity.RESULT_OK.
 */
package ui.addArticleUI

import android.view.View
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.konektr.android.R
import com.zhihu.matisse.Matisse

import common.extensions.contentView

import core.ArticleId

import ui.addArticleUI.videoTrim.startVideoTrim

class AddArticleActivity: PhotoPickActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.activity_add_article, View::onViewAttached)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If an extra is missing, the id falls back to an empty string and the flag to false, so
        // the article is still emitted and the screen still finishes.
        if (requestCode == AddArticleCategoryPickerActivity.REQUEST_CODE &&
            resultCode == AddArticleCategoryPickerActivity.RESULT_OK) {
            ((data?.extras?.getString(AddArticleCategoryPickerActivity.ARTICLE_ID_EXTRA) ?: "") to
                (data?.extras?.getBoolean(AddArticleCategoryPickerActivity.ARTICLE_IS_EDITING, false) ?: false))
                .let { ArticleId(it.first) to it.second }
                .let(articleFinishSubject::onNext)
            finish()
        }
        // The picker's RESULT_OK is 1, which is neither Activity.RESULT_OK (-1) nor
        // RESULT_CANCELED (0), so the base class ignores this result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun photosPicked(requestCode: Int, uris: Intent?) {
        when (requestCode) {
            // Picked video from the gallery goes to trimming first
            1201 -> {
                // Only the first picked item is trimmed, and the trim screen reports back under
                // CROP_REQUEST.
                val uri = Matisse.obtainResult(uris).first()
                startVideoTrim(uri, CROP_REQUEST)
            }
            CROP_REQUEST -> {
                // Expects the trim result to carry the trimmed video's location as a string in the
                // VideoURI extra.
                videoUploadSubject.onNext(uris?.getStringExtra("VideoURI")?.let(Uri::parse)!!)
            }
        }
        super.photosPicked(requestCode, uris)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                // A press outside the field drops its focus and hides the keyboard, and the event
                // is still passed on below.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    view.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, /* flags = */ 0)
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }

    companion object {
        const val CROP_REQUEST = 1040
    }
}
