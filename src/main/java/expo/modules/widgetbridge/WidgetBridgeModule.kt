/*
 * Saves a JSON string from JavaScript in private SharedPreferences, then broadcasts an intent
 * limited to this app so listeners can reload it; readSnapshot returns the stored string. Without
 * a React context, writes do nothing and reads return null; exceptions are logged rather than
 * thrown to JavaScript.
 */
package expo.modules.widgetbridge

import android.content.Context
import android.content.Intent
import android.util.Log
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

const val SNAPSHOT_PREFS = "widget_snapshot"
const val SNAPSHOT_KEY = "snapshot"
const val SNAPSHOT_UPDATED_ACTION = "com.lorvivio.app.WIDGET_SNAPSHOT_UPDATED"

class WidgetBridgeModule : Module() {

  override fun definition() = ModuleDefinition {
    Name("WidgetBridge")

    // JS -> native (writeSnapshot) accepts a string (JS can JSON.stringify for objects).
    AsyncFunction("writeSnapshot") { snapshotJson: String ->
      val ctx: Context = appContext.reactContext ?: return@AsyncFunction
      try {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a receiver in the same process already sees the new value.
        ctx.getSharedPreferences(SNAPSHOT_PREFS, Context.MODE_PRIVATE)
          .edit()
          .putString(SNAPSHOT_KEY, snapshotJson)
          .apply()
        val intent = Intent(SNAPSHOT_UPDATED_ACTION).setPackage(ctx.packageName)
        ctx.sendBroadcast(intent)
      } catch (e: Exception) {
        Log.w("WidgetBridge", "writeSnapshot failed: ${e.message}")
      }
    }

    AsyncFunction("readSnapshot") {
      val ctx: Context = appContext.reactContext ?: return@AsyncFunction null
      try {
        // Gives null when no snapshot has been written yet.
        ctx.getSharedPreferences(SNAPSHOT_PREFS, Context.MODE_PRIVATE)
          .getString(SNAPSHOT_KEY, null)
      } catch (e: Exception) {
        Log.w("WidgetBridge", "readSnapshot failed: ${e.message}")
        null
      }
    }
  }
}
