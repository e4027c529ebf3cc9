/*
 * Photo-picking activity that shows the video-trimmer layout, bound through onTrimVideoView, and
 * defines intent extra keys for a maximum duration and a video URI.
 */
package ui.addArticleUI.videoTrim

import android.view.View
import android.os.Bundle

import com.konektr.android.R

import common.extensions.contentView

import ui.addArticleUI.PhotoPickActivity

class TrimVideoActivity : PhotoPickActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		contentView(R.layout.activity_video_trimmer, View::onTrimVideoView)
	}

	companion object {

		const val EXTRA_MAX_SECONDS: String = "MaxSeconds"
		const val EXTRA_VIDEO_URI: String = "VideoURI"
	}
}
