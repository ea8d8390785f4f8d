package expo.modules.uploadservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.IBinder

import androidx.core.app.NotificationCompat

/**
 * Keeps the process foreground for the upload queue and, on a separate notification,
 * shows the active recording with its controls.
 *
 * Foreground-service type is `dataSync`.
 */
class UploadForegroundService : Service() {

  override fun onBind(intent: Intent?): IBinder? = null

  // The last-built text, kept so START / UPDATE can re-post without every extra.
  private var currentTitle: String = "Uploading"
  private var currentBody: String = ""

  /**
   * A null intent or an unknown action changes nothing. The result is always START_NOT_STICKY, so
   * a reclaimed service does not come back to redeliver an action.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    when (intent?.action) {
      ACTION_START -> {
        // A missing extra keeps the previous text, so START with no extras re-promotes using the
        // last title and body.
        currentTitle = intent.getStringExtra(EXTRA_TITLE) ?: currentTitle
        currentBody = intent.getStringExtra(EXTRA_BODY) ?: currentBody
        startAsForeground(currentTitle, currentBody)
      }
      ACTION_UPDATE -> {
        // UPDATE never touches the title. It re-posts under NOTIFICATION_ID, which replaces the
        // foreground notification in place.
        currentBody = intent.getStringExtra(EXTRA_BODY) ?: currentBody
        notifyWith(currentTitle, currentBody)
      }
      ACTION_STOP -> {
        // STOP_FOREGROUND_REMOVE takes the upload notification down before the service stops. The
        // recording notification has its own id and is left as it is.
        stopForegroundCompat()
        stopSelf()
      }

      // ── Recording platter — a SEPARATE channel + notification ──
      // Shown while recording / paused (REC_SHOW, then REC_UPDATE for the timer) and
      // cancelled with REC_STOP. Card-style, with body text + action buttons.
      ACTION_REC_SHOW -> {
        recTitle = intent.getStringExtra(EXTRA_TITLE) ?: recTitle
        recBody = intent.getStringExtra(EXTRA_BODY) ?: recBody
        // REC_SHOW without EXTRA_PAUSED resets to not paused. REC_UPDATE instead keeps the
        // previous state.
        recPaused = intent.getBooleanExtra(EXTRA_PAUSED, false)
        getSystemService(NotificationManager::class.java)
          .notify(REC_NOTIFICATION_ID, buildRecNotification(recTitle, recBody, recPaused))
      }
      ACTION_REC_UPDATE -> {
        // Only extras that are present change a field. A present but null string still keeps the
        // old text.
        if (intent.hasExtra(EXTRA_BODY)) recBody = intent.getStringExtra(EXTRA_BODY) ?: recBody
        if (intent.hasExtra(EXTRA_TITLE)) recTitle = intent.getStringExtra(EXTRA_TITLE) ?: recTitle
        if (intent.hasExtra(EXTRA_PAUSED)) recPaused = intent.getBooleanExtra(EXTRA_PAUSED, recPaused)
        getSystemService(NotificationManager::class.java)
          .notify(REC_NOTIFICATION_ID, buildRecNotification(recTitle, recBody, recPaused))
      }
      ACTION_REC_STOP -> {
        // This only removes the recording notification. The service and any upload notification
        // keep running.
        getSystemService(NotificationManager::class.java).cancel(REC_NOTIFICATION_ID)
      }
    }
    // START_NOT_STICKY: the OS doesn't restart the service if it's reclaimed.
    return START_NOT_STICKY
  }

  private fun ensureChannel() {
    // Notification channels exist from API 26. Below that the builder ignores the channel id.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return
    val manager = getSystemService(NotificationManager::class.java)
    // The channel is created only once. Android keeps an existing channel's importance, so editing
    // these values does not change a channel already on a device.
    if (manager.getNotificationChannel(CHANNEL_ID) == null) {
      val channel = NotificationChannel(
        CHANNEL_ID,
        "Uploads",
        NotificationManager.IMPORTANCE_LOW, // quiet — no heads-up
      ).apply {
        description = "Keeps uploads running when the app is in the background."
        setShowBadge(false)
      }
      manager.createNotificationChannel(channel)
    }
  }

  // ── Recording platter (with action buttons + body text) ──
  private var recTitle: String = "Recording lecture"
  private var recBody: String = ""
  private var recPaused: Boolean = false

  /** `lorvivio://widget?action=…` PendingIntent for a recording notification button,
   *  or null when it can't be built. */
  private fun recDeepLink(action: String, requestCode: Int): PendingIntent? {
    return try {
      // setPackage limits the VIEW intent to this app's own activities.
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse("lorvivio://widget?action=$action")).apply {
        setPackage(packageName)
      }
      // Each button has its own request code. FLAG_UPDATE_CURRENT refreshes a matching
      // PendingIntent, and FLAG_IMMUTABLE stops the receiver from altering it.
      PendingIntent.getActivity(
        this,
        requestCode,
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
      )
    } catch (e: Exception) {
      // A null result makes the caller leave out that tap target or button. The notification is
      // still built.
      android.util.Log.w(TAG, "rec deep link failed: ${e.message}")
      null
    }
  }

  private fun buildRecNotification(title: String, body: String, paused: Boolean): Notification {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // Own channel, LOW importance so it never heads-up-interrupts.
      val mgr = getSystemService(NotificationManager::class.java)
      if (mgr.getNotificationChannel(REC_CHANNEL_ID) == null) {
        mgr.createNotificationChannel(
          NotificationChannel(REC_CHANNEL_ID, "Recording", NotificationManager.IMPORTANCE_LOW).apply {
            description = "Lecture recording controls."
            setShowBadge(false)
          },
        )
      }
    }
    // getIdentifier returns 0 when the drawable is missing, and that value is swapped for the
    // system icon.
    val smallIcon = resources.getIdentifier("notification_icon", "drawable", packageName)
      .takeIf { it != 0 } ?: android.R.drawable.ic_btn_speak_now
    val builder = NotificationCompat.Builder(this, REC_CHANNEL_ID)
      .setSmallIcon(smallIcon)
      .setContentTitle(if (paused) "Paused · $title" else title)
      .setContentText(body)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setPriority(NotificationCompat.PRIORITY_LOW)
    recDeepLink("capture", 4301)?.let { builder.setContentIntent(it) }
    // Action buttons (card with actions): Pause ⇄ Resume; Finish.
    val pauseLabel = if (paused) "Resume" else "Pause"
    // The pause and resume buttons share code 4302. Their URIs differ, so they are still separate
    // PendingIntents.
    recDeepLink(if (paused) "record-resume" else "record-pause", 4302)?.let {
      builder.addAction(android.R.drawable.ic_media_pause, pauseLabel, it)
    }
    recDeepLink("record-finish", 4303)?.let {
      builder.addAction(android.R.drawable.ic_menu_send, "Finish", it)
    }
    return builder.build()
  }

  // ── Upload-queue channel ──

  private fun buildNotification(title: String, body: String): Notification {
    ensureChannel()

    // Small icon: prefer the app's dedicated notification glyph when it exists,
    // fall back to a valid system icon.
    val iconRes = resources.getIdentifier("notification_icon", "drawable", packageName)
      .takeIf { it != 0 } ?: android.R.drawable.stat_sys_upload

    // Tapping the notification returns the user to the app.
    val launch = packageManager.getLaunchIntentForPackage(packageName)
    // getLaunchIntentForPackage can return null. In that case the notification has no tap action.
    val contentIntent: PendingIntent? = launch?.let {
      PendingIntent.getActivity(
        this,
        0,
        it,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
      )
    }

    val builder = NotificationCompat.Builder(this, CHANNEL_ID)
      .setSmallIcon(iconRes)
      .setContentTitle(title)
      .setContentText(body)
      .setOngoing(true)            // sticky — can't be swiped away mid-upload
      .setOnlyAlertOnce(true)      // don't buzz on every progress re-post
      .setPriority(NotificationCompat.PRIORITY_LOW)
    contentIntent?.let { builder.setContentIntent(it) }
    return builder.build()
  }

  /**
   * startForeground can throw on modern devices (e.g. `ForegroundServiceStartNotAllowedException`
   * on Android 12+ when started from the background), so the promotion is guarded: on failure
   * the error is logged and the service carries on without the ongoing notification.
   */
  private fun startAsForeground(title: String, body: String) {
    val notification = buildNotification(title, body)
    try {
      // Foreground types are only passed from API 29. The type given must be one the manifest
      // declares for this service.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
      } else {
        startForeground(NOTIFICATION_ID, notification)
      }
    } catch (e: Exception) {
      // No crash; the service keeps running without foreground promotion.
      android.util.Log.w(TAG, "startForeground failed: ${e.message}", e)
    }
  }

  private fun notifyWith(title: String, body: String) {
    val manager = getSystemService(NotificationManager::class.java)
    manager.notify(NOTIFICATION_ID, buildNotification(title, body))
  }

  private fun stopForegroundCompat() {
    stopForeground(STOP_FOREGROUND_REMOVE)
  }

  companion object {
    private const val CHANNEL_ID = "lorvivio_uploads"
    /**
     * This id is distinct from REC_NOTIFICATION_ID so both notifications can be shown at once, and
     * each is cancelled on its own.
     */
    private const val NOTIFICATION_ID = 4201

    // Separate channel + notification for the recording platter.
    private const val REC_CHANNEL_ID = "lorvivio_recording"
    private const val REC_NOTIFICATION_ID = 4202

    private const val TAG = "UploadForegroundService"

    /**
     * These action and extra strings are the contract with callers that send intents to this
     * service.
     */
    const val ACTION_START = "START"
    const val ACTION_UPDATE = "UPDATE"
    const val ACTION_STOP = "STOP"
    const val EXTRA_TITLE = "title"
    const val EXTRA_BODY = "body"

    const val ACTION_REC_SHOW = "REC_SHOW"
    const val ACTION_REC_UPDATE = "REC_UPDATE"
    const val ACTION_REC_STOP = "REC_STOP"
    const val EXTRA_PAUSED = "paused"
  }
}
