/*
 * Checks under Robolectric that the launcher intent starts MainActivity with a running host whose
 * main component is "main" and which holds the three expected modules. It also checks back
 * handling: by default back finishes the activity, but with SDK_INT forced to 30 the task moves to
 * the back and the activity stays.
 */
package com.lorvivio.app

import android.app.Application
import android.os.Build
import com.facebook.react.ReactApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  private val app: Application = RuntimeEnvironment.getApplication()

  /**
   * Resolves the launcher intent and drives a fresh MainActivity up to resumed; each test calls it
   * again.
   */
  private fun launch() = Robolectric.buildActivity(
    MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName),
  ).setup()

  @Test
  fun launcherIntentStartsMainActivityWithTheModules() {
    val activity = launch().get()
    assertTrue(app is MainApplication)
    assertEquals("main", (app as ReactApplication).reactHost.mainComponent)
    assertEquals(
      setOf("CaptureAudio", "UploadService", "WidgetBridge"),
      app.reactHost.moduleNames.toSet(),
    )
    assertFalse(activity.isFinishing)
  }

  @Test
  fun backFinishesOnNewerApis() {
    val activity = launch().get()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    assertFalse(shadowOf(activity).isTaskMovedToBack)
  }

  @Test
  fun backMovesTheTaskBackOnApi30() {
    val sdk = Build.VERSION.SDK_INT
    // SDK_INT is a static final field, so reflection writes it; the finally block puts the real
    // value back so later tests don't run at level 30.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    try {
      val activity = launch().get()
      activity.onBackPressed()
      assertTrue(shadowOf(activity).isTaskMovedToBack)
      assertFalse(activity.isFinishing)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }
}
