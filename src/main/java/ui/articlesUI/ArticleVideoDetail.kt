package ui.articlesUI

import android.view.View
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.konektr.android.R

import common.extensions.contentView

/**
 * Has no fields of its own. Its content comes from contentView with articleVideoDetail.
 */
class ArticleVideoDetail : AppCompatActivity(){

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		contentView(R.layout.article_video_detail, View::articleVideoDetail)
	}
}
