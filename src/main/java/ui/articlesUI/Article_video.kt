/*
 * Opens a screen that plays the first video of an article and builds its player. The caller
 * converts the article to JSON with Gson and places it in the launch intent under "article_id".
 * The screen's view converts it back, sends the stream's cookies as a request header and plays the
 * stream's URL as HLS in the layout's player view.
 */
package ui.articlesUI

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util

import common.whenAttached
import common.extensions.finish
import common.extensions.intentString

import core.ArticleDetail
import core.gson

import java.net.HttpCookie

import ui.InsetToolbar

import com.konektr.android.R

/**
 * A null article also goes through Gson as JSON null, so the receiving view finds no article and
 * builds no player.
 */
fun Activity.startArticleVideoDetailActivity(articleDetail: ArticleDetail? = null) {
    Intent(this, ArticleVideoDetail::class.java).apply {
        putExtra("article_id", gson.toJson(articleDetail))
    }.also { startActivity(it)
    }
}

fun View.articleVideoDetail(){
    whenAttached {
        findViewById<InsetToolbar>(R.id.toolbar).setNavigationOnClickListener {finish()}
        // Missing or malformed JSON is caught here and treated as no article, so the screen stays
        // empty instead of crashing.
        val article: ArticleDetail? = try { gson.fromJson(intentString("article_id"), ArticleDetail::class.java) } catch (e: Exception){ null }
        article?.apply {
            // Only the first video is played; an empty list leaves the player unset.
            val firstVideo = videos.firstOrNull()
            firstVideo?.also {
                val httpDataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, "Vidplayer"))
                // Pass the stream's cookies as a single Cookie header
                httpDataSourceFactory.setDefaultRequestProperties(mapOf("Cookie" to it.stream!!.cookies.map {
                        it["path"] to HttpCookie(it["name"], it["value"]).apply {
                            // A missing maxAge defaults to 3600 seconds.
                            maxAge = it["maxAge"]?.toLong() ?: 3600
                            path = it["path"]?.replace("https://" + it["domain"], "")
                            domain = it["domain"]
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                isHttpOnly = false
                            secure = true
                            value = it["value"]
                        }

                    }.map {
                        "${it.second.name}=${it.second.value}; secure"
                    }.joinToString("; ")))
                val dataSourceFactory: DataSource.Factory = httpDataSourceFactory
                val videoSource = HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(it.stream!!.url)))
                val player = SimpleExoPlayer.Builder(context).build()
                findViewById<PlayerView>(R.id.article_video_player).player = player
                // Prepare the player with the source.
                player.prepare(videoSource)
            }
        }
    }

}
