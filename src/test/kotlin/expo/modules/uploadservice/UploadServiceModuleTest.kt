/*
 * Tests the UploadService module's notifications. Each module call goes through the stub host, and
 * deliver then hands the service intent it started to one UploadForegroundService instance,
 * because Robolectric doesn't run started services by itself. Upload notifications use id 4201 on
 * the uploads channel. Recording notifications use 4202 on the recording channel and carry Pause
 * or Resume and Finish actions that open widget links. Every call has to be followed by deliver
 * before its effect can be checked.
 */
package expo.modules.uploadservice

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.pm.ServiceInfo
import com.facebook.react.ReactApplication
import com.lorvivio.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class UploadServiceModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).reactHost
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
  /**
   * Created on the first delivery and reused after that, so every later intent reaches the same
   * instance, as it would on a device.
   */
  private var service: ServiceController<UploadForegroundService>? = null
  /**
   * Each delivery gets the next start id, counting from 1.
   */
  private var startId = 0

  /** Plays the system: runs the intent that the module started on the one service instance. */
  @Suppress("DEPRECATION")
  private fun deliver() {
    val intent = shadowOf(app).nextStartedService
    // Fails early if the intent names no service that the manifest declares.
    checkNotNull(app.packageManager.resolveService(intent, 0)) { "no such service in the manifest" }
    // withIntent swaps the intent on the existing controller; only the first delivery builds and
    // creates the service.
    service = service?.withIntent(intent) ?: Robolectric.buildService(UploadForegroundService::class.java, intent).create()
    service!!.startCommand(0, ++startId)
  }

  private fun shown(id: Int): Notification? = notifications.getNotification(id)
  private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)!!.toString()
  private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)!!.toString()
  private fun PendingIntent.link() = shadowOf(this).savedIntent.dataString

  @Test
  fun uploadNotificationGoesForegroundAndStops() {
    host.callFunction("UploadService", "start", "Uploading lecture", "2 of 5")
    deliver()
    // 4201 is the upload notification's id.
    val n = shown(4201)!!
    assertEquals("lorvivio_uploads", n.channelId)
    assertEquals(com.lorvivio.app.R.drawable.notification_icon, n.smallIcon.resId)
    assertEquals("Uploading lecture", n.title())
    assertEquals("2 of 5", n.text())
    assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    // The service must have gone foreground with the data sync type.
    assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service!!.get().foregroundServiceType)

    host.callFunction("UploadService", "stop")
    deliver()
    // stop removes the upload notification, and the service stops itself.
    assertNull(shown(4201))
    assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
  }

  @Test
  fun updateReplacesTheBodyAndKeepsTheTitle() {
    // update changes only the body text; the title set by start stays.
    host.callFunction("UploadService", "start", "Uploading lecture", "2 of 5")
    deliver()
    host.callFunction("UploadService", "update", "3 of 5")
    deliver()
    assertEquals("Uploading lecture", shown(4201)!!.title())
    assertEquals("3 of 5", shown(4201)!!.text())
  }

  @Test
  fun recordingNotificationHasItsControlsAndStopsAlone() {
    host.callFunction("UploadService", "start", "Uploading lecture", "2 of 5")
    deliver()
    host.callFunction("UploadService", "startRecordingNotification", "Biology", "12 min", false)
    deliver()
    val n = shown(4202)!!
    assertEquals("lorvivio_recording", n.channelId)
    assertEquals("Biology", n.title())
    assertEquals("12 min", n.text())
    // Tapping the notification body opens the capture link.
    assertEquals("lorvivio://widget?action=capture", n.contentIntent.link())
    assertEquals(listOf("Pause", "Finish"), n.actions.map { it.title.toString() })
    assertEquals(
      listOf("lorvivio://widget?action=record-pause", "lorvivio://widget?action=record-finish"),
      n.actions.map { it.actionIntent.link() },
    )

    host.callFunction("UploadService", "stopRecordingNotification")
    deliver()
    // Stopping the recording notification removes only 4202; the upload notification stays shown.
    assertNull(shown(4202))
    assertNotNull(shown(4201))
  }

  @Test
  fun pausedRecordingShowsPausedAndOffersResume() {
    host.callFunction("UploadService", "startRecordingNotification", "Biology", "12 min", false)
    deliver()
    host.callFunction("UploadService", "updateRecordingNotification", "Biology", "13 min", true)
    deliver()
    val n = shown(4202)!!
    // When paused, the title gets the Paused prefix and the first action turns into Resume with
    // the resume link.
    assertEquals("Paused · Biology", n.title())
    assertEquals("13 min", n.text())
    assertEquals(listOf("Resume", "Finish"), n.actions.map { it.title.toString() })
    assertEquals("lorvivio://widget?action=record-resume", n.actions[0].actionIntent.link())
  }
}
