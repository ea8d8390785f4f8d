// Stand-in for React Native's ReactActivityDelegate: loads the main component from the
// application's ReactHost into the activity; with no JS to take it, back is not handled here.
package com.facebook.react

import android.app.Activity
import android.os.Bundle

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String?) {

  open fun onCreate(savedInstanceState: Bundle?) {
    val host = (activity.application as ReactApplication).reactHost
    activity.setContentView(host.createSurface(activity, mainComponentName ?: return))
  }

  /** True when JS took the press. */
  open fun onBackPressed(): Boolean = false
}
