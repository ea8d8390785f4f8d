package com.lorvivio.app

import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate, so the splash screen is registered before the base activity's
    // own setup.
    SplashScreenManager.registerOnActivity(this)
    // null: start fresh instead of restoring saved state
    super.onCreate(null)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
    ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled){})

  /**
   * On API 30 and below, back sends the task to the background instead of
   * finishing the activity; the default handling runs only if that fails.
   */
  override fun invokeDefaultOnBackPressed() {
    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
      // With false, moveTaskToBack succeeds only when this activity is the task root. Otherwise it
      // returns false and the default handling runs.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      // Return so the default handling never runs after a successful move.
      return
    }
    super.invokeDefaultOnBackPressed()
  }
}
