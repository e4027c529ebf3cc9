/*
 * Routes call audio either to the loudspeaker or to the earpiece and Bluetooth SCO by changing
 * AudioManager state, and builds a WebRTC JavaAudioDeviceModule whose audio track failures are
 * only logged. Both routing functions set MODE_IN_CALL before they toggle the speakerphone. The
 * @JvmName wrappers give Java callers plain static functions that take the Context as an argument.
 */
package common.webrtc

import android.content.Context
import android.media.AudioManager
import common.extensions.log
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

fun Context.useSpeaker() {
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // SCO is stopped and switched off first, so a Bluetooth headset does not keep the call audio
    // once the speaker is chosen.
    audioManager.stopBluetoothSco()
    audioManager.isBluetoothScoOn = false
    audioManager.mode = AudioManager.MODE_IN_CALL
    audioManager.isSpeakerphoneOn = true
}

@JvmName("useSpeakerOf")
fun useSpeaker(context: Context) = context.useSpeaker()

fun Context.useEarpieceOrBluetooth() {
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Starts SCO and clears the speakerphone, the reverse of useSpeaker.
    audioManager.startBluetoothSco()
    audioManager.isBluetoothScoOn = true
    audioManager.mode = AudioManager.MODE_IN_CALL
    audioManager.isSpeakerphoneOn = false
}

fun Context.createAudioDeviceModule(): AudioDeviceModule {
    return JavaAudioDeviceModule.builder(this)
        .setAudioTrackErrorCallback(object : JavaAudioDeviceModule.AudioTrackErrorCallback {
            override fun onWebRtcAudioTrackStartError(
                errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode?,
                errorMessage: String?
            ) {
                // A null code or message is logged as an empty string instead.
                log(errorCode ?: "", "onWebRtcAudioTrackStartError error code")
                log(errorMessage ?: "", "onWebRtcAudioTrackStartError")
            }

            override fun onWebRtcAudioTrackError(errorMessage: String?) {
                log(errorMessage ?: "", "onWebRtcAudioTrackError")
            }

            override fun onWebRtcAudioTrackInitError(errorMessage: String?) {
                log(errorMessage ?: "", "onWebRtcAudioTrackInitError")
            }
        })
        .createAudioDeviceModule()
}

@JvmName("createAudioDeviceModuleOf")
fun createAudioDeviceModule(context: Context): AudioDeviceModule = context.createAudioDeviceModule()
