/*
 * Builds one new instance of each of the three native modules every time a PackageList is
 * constructed; the application argument is never read.
 */
package com.facebook.react

import android.app.Application
import expo.modules.captureaudio.CaptureAudioModule
import expo.modules.kotlin.modules.Module
import expo.modules.uploadservice.UploadServiceModule
import expo.modules.widgetbridge.WidgetBridgeModule

/** The app's native modules, as autolinking would list them. */
class PackageList(@Suppress("UNUSED_PARAMETER") application: Application) {
  val packages: List<Module> = listOf(CaptureAudioModule(), UploadServiceModule(), WidgetBridgeModule())
}
