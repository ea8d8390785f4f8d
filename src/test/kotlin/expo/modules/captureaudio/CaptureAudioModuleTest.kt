/*
 * Drives the CaptureAudio module through the stub host as JS would. It covers joining recorded
 * parts into one MP4, with Robolectric's shadowed extractor serving fake AAC tracks, skipping
 * parts that can't be read, and reporting when another app's recording silences the mic. It also
 * checks that the interruption watch sends nothing.
 */
package expo.modules.captureaudio

import android.media.AudioManager
import android.media.MediaFormat
import android.media.MediaRecorder
import com.facebook.react.ReactApplication
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CaptureAudioModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).reactHost

  /** A recording part with one AAC track at 44.1 kHz, as the extractor's shadow serves it. */
  private fun part(name: String): String {
    val path = File(app.cacheDir, name).path
    val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)
    // The track is registered under the plain path, so a path that was never passed here stays
    // unreadable to the extractor.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, ByteArray(3000) { it.toByte() })
    return path
  }

  @Test
  fun concatJoinsThePartsIntoOneMp4() {
    val out = File(app.cacheDir, "joined/out.mp4")
    val result = host.callFunction(
      "CaptureAudio", "concatAsync", listOf(part("a.m4a"), "file://" + part("b.m4a")), out.path,
    ) as Map<*, *>
    // used holds the indices of the input parts that went into the output.
    assertEquals(listOf(0, 1), result["used"])
    // Each part spans its samples plus one AAC frame, 23219 µs at 44.1 kHz.
    assertEquals(46L, result["durationMs"])
    // 6000 bytes is the two 3000-byte sample payloads together.
    assertEquals(6000L, out.length())
  }

  @Test
  fun unreadablePartsAreSkippedAndNoneReadableFails() {
    val out = File(app.cacheDir, "out.mp4")
    val missing = File(app.cacheDir, "missing.m4a").path
    val result = host.callFunction(
      "CaptureAudio", "concatAsync", listOf(part("a.m4a"), missing, part("c.m4a")), out.path,
    ) as Map<*, *>
    // Index 1, the missing file, is left out, and the other parts keep their original indices.
    assertEquals(listOf(0, 2), result["used"])

    assertThrows(IllegalStateException::class.java) {
      host.callFunction("CaptureAudio", "concatAsync", listOf(missing), out.path)
    }
    // The earlier call in this test already wrote this same file, so the failed call must have
    // removed it.
    assertFalse(out.exists())
  }

  @Test
  fun micWatchReportsTheStateAtStartThenOnlyChanges() {
    val events = mutableListOf<Any?>()
    host.addEventListener { module, event, body ->
      if (module == "CaptureAudio" && event == "onMicSilenced") events += body!!["silenced"]
    }
    val audio = shadowOf(app.getSystemService(AudioManager::class.java))
    // This configuration from another app is marked silenced by writing its mClientSilenced field
    // directly.
    val silenced = audio.createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "other.app")
    ReflectionHelpers.setField(silenced, "mClientSilenced", true)

    host.callFunction("CaptureAudio", "startMicWatch")
    // Starting the watch sends the current state at once; with no recordings, that state is not
    // silenced.
    assertEquals(listOf(false), events)
    audio.setActiveRecordingConfigurations(listOf(silenced), true)
    // Repeating the same configuration changes nothing, so it sends no second event.
    audio.setActiveRecordingConfigurations(listOf(silenced), true)
    assertEquals(listOf(false, true), events)

    host.callFunction("CaptureAudio", "stopMicWatch")
    // After stopMicWatch, a change sends no event.
    audio.setActiveRecordingConfigurations(emptyList(), true)
    assertEquals(listOf(false, true), events)
    // Restarting sends the current state again, which is false now that no recordings are active.
    host.callFunction("CaptureAudio", "startMicWatch")
    assertEquals(listOf(false, true, false), events)
  }

  @Test
  fun interruptionWatchIsANoOpOnAndroid() {
    var sent = false
    // This listener takes events from every module, so any event at all would fail the test.
    host.addEventListener { _, _, _ -> sent = true }
    host.callFunction("CaptureAudio", "startInterruptionWatch")
    host.callFunction("CaptureAudio", "stopInterruptionWatch")
    assertFalse(sent)
  }
}
