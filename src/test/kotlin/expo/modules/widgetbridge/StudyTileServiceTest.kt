/*
 * Tests the Quick Settings tile. It checks that the manifest declares the tile the way System UI
 * finds it, and that a tap opens the record link in MainActivity. It also checks that the subtitle
 * shows the cards due only for a fresh, signed-in snapshot read from shared preferences.
 */
package expo.modules.widgetbridge

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.service.quicksettings.IQSService
import android.service.quicksettings.TileService
import com.lorvivio.app.MainActivity
import java.lang.reflect.Proxy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class StudyTileServiceTest {
  private val app = RuntimeEnvironment.getApplication()

  /** Plays System UI: finds the tile by its action and binds it. */
  private fun addTile(): StudyTileService {
    // single() fails unless exactly one service in the package answers the tile action.
    val found = app.packageManager
      .queryIntentServices(Intent(TileService.ACTION_QS_TILE).setPackage(app.packageName), 0).single().serviceInfo
    assertEquals(StudyTileService::class.java.name, found.name)
    assertEquals("android.permission.BIND_QUICK_SETTINGS_TILE", found.permission)
    return Robolectric.setupService(StudyTileService::class.java)
  }

  private fun subtitleFor(snapshot: String): CharSequence? {
    // commit writes synchronously, so the tile bound next reads this snapshot.
    app.getSharedPreferences("widget_snapshot", Context.MODE_PRIVATE).edit().putString("snapshot", snapshot).commit()
    // Each call binds a fresh tile and starts listening, which is where the subtitle gets filled
    // in.
    return addTile().apply { onStartListening() }.qsTile.subtitle
  }

  @Test
  fun tapOpensTheRecordLink() {
    val tile = addTile()
    var opened: PendingIntent? = null
    // The proxy stands in for System UI: it keeps any PendingIntent the tile passes it and answers
    // false or null, so the tile's request to open the intent ends up here.
    val systemUi = Proxy.newProxyInstance(IQSService::class.java.classLoader, arrayOf(IQSService::class.java)) { _, method, args ->
      args?.filterIsInstance<PendingIntent>()?.firstOrNull()?.let { opened = it }
      if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    }
    // The tile's System UI binder is set directly, since nothing is bound in the test.
    ReflectionHelpers.setField(tile, "mService", systemUi)
    tile.onClick()
    val intent = shadowOf(opened!!).savedIntent
    assertEquals("lorvivio://widget?action=record", intent.dataString)
    assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
  }

  @Test
  fun subtitleCountsTheCardsDueOfAFreshSignedInSnapshot() {
    // now is formatted in UTC like the snapshots, so the snapshot counts as fresh.
    val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
      .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
    assertEquals("3 cards due", subtitleFor("""{"signedIn":true,"updatedAt":"$now","dueCount":3}"""))
    // A count of one gives the singular wording.
    assertEquals("1 card due", subtitleFor("""{"signedIn":true,"updatedAt":"$now","dueCount":1}"""))
    // A signed-out snapshot gives no subtitle, and neither does a long-stale one.
    assertNull(subtitleFor("""{"signedIn":false,"updatedAt":"$now","dueCount":3}"""))
    assertNull(subtitleFor("""{"signedIn":true,"updatedAt":"2020-01-01T00:00:00","dueCount":3}"""))
  }
}
