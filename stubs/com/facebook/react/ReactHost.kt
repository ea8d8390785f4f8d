// Stand-in for React Native's ReactHost. No JS engine runs here: what JS would do with the host
// is done through these members by the caller (a test or the start command).
package com.facebook.react

import android.content.Context
import android.view.View

interface ReactHost {
  /** The main component loaded by createSurface, null before. */
  val mainComponent: String?

  /** The `Name` of each native module the host holds. */
  val moduleNames: List<String>

  /** Loads the main component [moduleName]; its root view is a plain empty view. */
  fun createSurface(context: Context, moduleName: String): View

  /** Calls [function] of the module named [module], as JS would; returns its result or throws its exception. */
  fun callFunction(module: String, function: String, vararg args: Any?): Any?

  /** Receives what the modules send with `sendEvent`. */
  fun addEventListener(listener: (module: String, event: String, body: Map<String, Any?>?) -> Unit)

  /** Tears the host down: each module's `OnDestroy` runs. */
  fun destroy()
}
