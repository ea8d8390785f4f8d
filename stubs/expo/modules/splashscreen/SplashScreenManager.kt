// Stand-in for Expo's SplashScreenManager: no splash screen is drawn here; the activity keeps the
// theme its manifest gives it.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  @JvmStatic
  fun registerOnActivity(activity: Activity) {}
}
