/*
 * Runs as a Robolectric test that launches the app the way the launcher would. It prints the
 * application class, the activity with its lifecycle stage, the host's main component and its
 * module names.
 */
package com.lorvivio.app

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import com.facebook.react.ReactApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start command's host (README): Android, played by Robolectric, sends the launcher intent
 * and prints what came up.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    // The !! makes the run fail if the manifest declares no launcher activity.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // The class is taken from the resolved intent, so whatever activity the manifest makes the
    // launcher is started.
    val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
    // setup() drives the activity through create, start, resume and visible, so a normal start
    // prints RESUMED.
    val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
    val host = (app as ReactApplication).reactHost
    println("application: ${app.javaClass.name}")
    println("activity: ${activity.javaClass.name} ${ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)}")
    println("main component: ${host.mainComponent}")
    println("modules: ${host.moduleNames.joinToString(", ")}")
  }
}
