package ui.addArticleUI

import android.app.Service
import android.content.Intent
import android.os.IBinder
import common.State
import core.state
import io.reactivex.disposables.CompositeDisposable

/**
 * Started by the category picker once the article exists and its local video has been handed to
 * ArticlesFormMsg.UploadArticleVideo: keeps the app running until the upload for the article named
 * by ADD_ARTICLE_ID_EXTRA has finished or failed, then stops.
 */
class UploadService : Service() {
    private val uploads = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val articleId = intent?.getStringExtra("ADD_ARTICLE_ID_EXTRA") ?: return START_NOT_STICKY.also { stopSelf(startId) }
        uploads.add(state.videoUpload(articleId)
            .filter { it is State.Value || it is State.Failure }
            .take(1)
            .subscribe { stopSelf(startId) })
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        uploads.clear()
        super.onDestroy()
    }
}
