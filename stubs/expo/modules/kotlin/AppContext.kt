// Stand-in for Expo's AppContext: the module's Android context and the way out for its events.
package expo.modules.kotlin

import android.content.Context

class AppContext(
  val reactContext: Context?,
  internal val emit: (event: String, body: Map<String, Any?>?) -> Unit,
)
