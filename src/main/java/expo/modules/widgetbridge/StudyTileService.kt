/*
 * Backs a Quick Settings tile that opens the record deep link and shows a due-card count. onClick
 * builds a VIEW intent limited to this package and launches it inside unlockAndRun, so the device
 * is unlocked first. On API 34+ it wraps the intent in a PendingIntent; earlier it passes the
 * intent directly. onStartListening reads the same JSON snapshot from shared preferences that the
 * widget provider reads. It sets the subtitle only when the data is signed-in, not stale and has a
 * non-negative count, and otherwise clears it.
 */
package expo.modules.widgetbridge

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.service.quicksettings.TileService
import android.util.Log

import org.json.JSONObject

/**
 * Quick Settings tile: tap to open straight into the record flow (deep link
 * lorvivio://widget?action=record), and show "N cards due" as the tile
 * subtitle when fresh data says signed-in.
 */
class StudyTileService : TileService() {

  override fun onClick() {
    super.onClick()
    val uri = Uri.parse("lorvivio://widget?action=record")
    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
      setPackage(packageName)
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    // API 34 deprecates the Intent overload of startActivityAndCollapse in favor of the
    // PendingIntent one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      val pi = PendingIntent.getActivity(
        this, 0, intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
      )
      unlockAndRun { startActivityAndCollapse(pi) }
    } else {
      @Suppress("DEPRECATION")
      unlockAndRun { startActivityAndCollapse(intent) }
    }
  }

  override fun onStartListening() {
    super.onStartListening()
    // Tile subtitles exist only from API 29, so older devices skip the snapshot read entirely.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
    try {
      val prefs = getSharedPreferences(SNAPSHOT_PREFS, Context.MODE_PRIVATE)
      val snapshot = prefs.getString(SNAPSHOT_KEY, null)?.let { JSONObject(it) }
      // A missing snapshot or key yields −1, which the check below treats as no count to show.
      val dueCount = snapshot?.optInt("dueCount", -1) ?: -1
      val signedIn = snapshot?.optBoolean("signedIn", false) ?: false
      val updatedAt = snapshot?.optString("updatedAt", "") ?: ""
      // Data older than 12 hours counts as stale.
      val stale = System.currentTimeMillis() - FaceStates.isoToMs(updatedAt) > STALE_AFTER_MS
      qsTile?.apply {
        // A count of 1 gives "1 card due", and 0 gives "0 cards due".
        subtitle = if (signedIn && !stale && dueCount >= 0) {
          if (dueCount == 1) "1 card due" else "$dueCount cards due"
        } else {
          null
        }
        updateTile()
      }
    } catch (e: Exception) {
      // Malformed JSON throws from JSONObject before updateTile, leaving the tile's previous
      // subtitle in place.
      Log.w("WidgetBridge", "tile subtitle failed: ${e.message}")
    }
  }
}
