/*
 * Activity for the article photo gallery: it sets the gallery layout with the articleDetailGallery
 * binder and logs a debug line on each creation.
 */
package ui.articlesUI

import android.view.View
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.konektr.android.R

import common.extensions.contentView

class ArticleDetailGalleryActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		contentView(R.layout.article_detail_gallery, View::articleDetailGallery)
		Log.d("ArticleGallery","articleGallery")
	}
}
