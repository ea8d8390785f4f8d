/*
 * Exposes an Expo module that joins audio files and reports when active recordings become
 * client-silenced. Concat inputs pass through toPath before AudioConcat runs. Mic watching
 * registers one AudioRecordingCallback on the main looper. Each callback runs publish, which emits
 * an event only when the silenced state changes.
 */
package expo.modules.captureaudio

import android.content.Context
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class CaptureAudioModule : Module() {
  private var recordingCallback: AudioManager.AudioRecordingCallback? = null
  /**
   * Null means nothing has been published yet, so the first publish always sends an event, whether
   * the value is true or false.
   */
  private var lastSilenced: Boolean? = null

  override fun definition() = ModuleDefinition {
    Name("CaptureAudio")

    Events("onMicSilenced", "onInterruption")

    AsyncFunction("concatAsync") { files: List<String>, output: String ->
      val inPaths = files.map { it.toPath() }
      val r = AudioConcat.concat(inPaths, output.toPath())
      mapOf("durationMs" to r.durationMs, "used" to r.used)
    }

    Function("startMicWatch") {
      // Mic-silence monitoring needs API 29 (Q); older versions do nothing.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return@Function
      startWatch()
    }
    Function("stopMicWatch") { stopWatch() }
    Function("startInterruptionWatch") { /* no-op on Android */ }
    Function("stopInterruptionWatch") { /* no-op on Android */ }

    OnDestroy { stopWatch() }
  }

  private fun startWatch() {
    // A repeated start returns here, so at most one callback is ever registered.
    if (recordingCallback != null) return
    val am = audioManager() ?: return
    val cb = object : AudioManager.AudioRecordingCallback() {
      override fun onRecordingConfigChanged(configs: MutableList<AudioRecordingConfiguration>) {
        publish(configs)
      }
    }
    recordingCallback = cb
    am.registerAudioRecordingCallback(cb, Handler(Looper.getMainLooper()))
    // Sends the current state right away rather than waiting for the next configuration change.
    publish(am.activeRecordingConfigurations)
  }

  private fun stopWatch() {
    val cb = recordingCallback ?: return
    recordingCallback = null
    // Clearing this means the next startWatch emits its first state even if it equals the last one
    // sent.
    lastSilenced = null
    audioManager()?.unregisterAudioRecordingCallback(cb)
  }

  private fun publish(configs: List<AudioRecordingConfiguration>) {
    // "Silenced" = any of the active recordings is client-silenced.
    // The event fires only when that state changes.
    val silenced = configs.any { it.isClientSilenced }
    if (silenced == lastSilenced) return
    lastSilenced = silenced
    sendEvent("onMicSilenced", mapOf("silenced" to silenced))
  }

  private fun audioManager(): AudioManager? {
    // Without a React context this returns null, and start and stop then skip the AudioManager
    // quietly.
    val ctx: Context = appContext.reactContext ?: return null
    return ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
  }

  private fun String.toPath(): String = if (startsWith("file://")) {
    Uri.parse(this).path ?: removePrefix("file://")
  } else {
    this
  }
}
