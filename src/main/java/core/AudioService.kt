/*
 * Plays one audio resource at a time through a single held MediaPlayer, which play replaces and
 * stop releases and clears.
 */
package core

import android.content.Context
import android.media.MediaPlayer

class AudioService(val context: Context) {

    var mediaPlayer: MediaPlayer? = null

    fun play(audioFile:Int, isLooping: Boolean){
        mediaPlayer?.let {
            it.stop()
            it.release()
        }

        // MediaPlayer.create returns null when it fails, so the following calls are null-safe.
        mediaPlayer = MediaPlayer.create(context, audioFile)
        mediaPlayer?.isLooping = isLooping
        mediaPlayer?.start()
    }

    fun stop(){
        mediaPlayer?.let {
            it.stop()
            it.release()
        }
        mediaPlayer = null
    }
}
