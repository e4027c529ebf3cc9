/*
 * Shows the category-picker screen. Its constants are the extra keys and the request and result
 * codes that AddArticleActivity matches to read back the chosen article id and the editing flag.
 */
package ui.addArticleUI

import android.view.View
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.konektr.android.R

import common.extensions.contentView

class AddArticleCategoryPickerActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.activity_add_article_category_picker, View::articlePickerView)
    }

    companion object {
        const val ARTICLE_ID_EXTRA = "ADD_ARTICLE_ID_EXTRA"
        const val ARTICLE_IS_EDITING = "ADD_ARTICLE_IS_EDITING"

        const val REQUEST_CODE = 2
        const val RESULT_OK = 1
    }
}
