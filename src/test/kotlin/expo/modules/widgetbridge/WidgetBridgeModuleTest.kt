/*
 * Checks the WidgetBridge module's round trip. readSnapshot gives null before any write, and
 * writeSnapshot stores the JSON unchanged in the widget_snapshot preferences and broadcasts the
 * update action to the app's own package.
 */
package expo.modules.widgetbridge

import android.content.Context
import com.facebook.react.ReactApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetBridgeModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).reactHost

  @Test
  fun writeSnapshotStoresItTellsTheWidgetsAndReadsBack() {
    val json = """{"signedIn":true,"dueCount":3}"""
    // Reads null when nothing has been stored yet.
    assertNull(host.callFunction("WidgetBridge", "readSnapshot"))

    host.callFunction("WidgetBridge", "writeSnapshot", json)
    assertEquals(json, app.getSharedPreferences("widget_snapshot", Context.MODE_PRIVATE).getString("snapshot", null))
    // single fails unless the update is broadcast exactly once.
    val sent = shadowOf(app).broadcastIntents.single { it.action == "com.lorvivio.app.WIDGET_SNAPSHOT_UPDATED" }
    assertEquals(app.packageName, sent.`package`)
    assertEquals(json, host.callFunction("WidgetBridge", "readSnapshot"))
  }
}
