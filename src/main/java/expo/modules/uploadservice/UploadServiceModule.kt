/*
 * Exposes a JS-callable "UploadService" module that controls UploadForegroundService only by
 * sending it explicit intents, one action per call. There are start/update/stop calls for the
 * upload notification and show/update/stop calls for a recording notification. Each call looks up
 * the React context, packs its arguments into extras under the service's constant keys, and
 * dispatches the intent, keeping no state here. With no context the call does nothing, and a
 * failed dispatch is only logged, so the promise resolves either way.
 */
package expo.modules.uploadservice

import android.content.Intent
import android.os.Build
import android.util.Log
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.uploadservice.UploadForegroundService.Companion.ACTION_REC_SHOW
import expo.modules.uploadservice.UploadForegroundService.Companion.ACTION_REC_STOP
import expo.modules.uploadservice.UploadForegroundService.Companion.ACTION_REC_UPDATE
import expo.modules.uploadservice.UploadForegroundService.Companion.ACTION_START
import expo.modules.uploadservice.UploadForegroundService.Companion.ACTION_STOP
import expo.modules.uploadservice.UploadForegroundService.Companion.ACTION_UPDATE
import expo.modules.uploadservice.UploadForegroundService.Companion.EXTRA_BODY
import expo.modules.uploadservice.UploadForegroundService.Companion.EXTRA_PAUSED
import expo.modules.uploadservice.UploadForegroundService.Companion.EXTRA_TITLE

class UploadServiceModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("UploadService")

        AsyncFunction("start") { title: String, body: String ->
            val ctx = appContext.reactContext ?: return@AsyncFunction
            val intent = Intent(ctx, UploadForegroundService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_BODY, body)
            }
            try {
                // On API 26 (O) and above, the first start goes through startForegroundService,
                // which requires the service to promote itself to the foreground promptly. Older
                // versions only have startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(intent)
                } else {
                    ctx.startService(intent)
                }
            } catch (e: Exception) {
                // A failed start, such as one blocked by a background-start restriction, is only
                // logged. The caller's promise still resolves, so JS cannot tell that the service
                // did not start.
                Log.w("UploadService", "start failed: ${e.message}")
            }
            // Ending with Unit makes the lambda's result Unit rather than the value of the try
            // expression.
            Unit
        }

        AsyncFunction("update") { body: String ->
            val ctx = appContext.reactContext ?: return@AsyncFunction
            val intent = Intent(ctx, UploadForegroundService::class.java).apply {
                action = ACTION_UPDATE
                putExtra(EXTRA_BODY, body)
            }
            try {
                // Update and stop use plain startService, so their intents reach the service
                // without the foreground-start requirement.
                ctx.startService(intent)
            } catch (e: Exception) {
                Log.w("UploadService", "update failed: ${e.message}")
            }
            Unit
        }

        AsyncFunction("stop") {
            // The early return yields null here because this lambda has no trailing Unit and its
            // type is inferred from the try expression.
            val ctx = appContext.reactContext ?: return@AsyncFunction null
            val intent = Intent(ctx, UploadForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            try {
                ctx.startService(intent)
            } catch (e: Exception) {
                Log.w("UploadService", "stop failed: ${e.message}")
            }
        }

        // ── Recording notification ────────────────────────────────────────────
        AsyncFunction("startRecordingNotification") { title: String, body: String, paused: Boolean ->
            val ctx = appContext.reactContext ?: return@AsyncFunction
            val intent = Intent(ctx, UploadForegroundService::class.java).apply {
                action = ACTION_REC_SHOW
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_BODY, body)
                // The paused flag travels as a Boolean extra. The update call sends the same three
                // extras, so every recording intent carries a complete title, body and paused
                // state.
                putExtra(EXTRA_PAUSED, paused)
            }
            try {
                ctx.startService(intent)
            } catch (e: Exception) {
                Log.w("UploadService", "rec show failed: ${e.message}")
            }
            Unit
        }

        AsyncFunction("updateRecordingNotification") { title: String, body: String, paused: Boolean ->
            val ctx = appContext.reactContext ?: return@AsyncFunction
            val intent = Intent(ctx, UploadForegroundService::class.java).apply {
                action = ACTION_REC_UPDATE
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_BODY, body)
                putExtra(EXTRA_PAUSED, paused)
            }
            try {
                ctx.startService(intent)
            } catch (e: Exception) {
                Log.w("UploadService", "rec update failed: ${e.message}")
            }
            Unit
        }

        AsyncFunction("stopRecordingNotification") {
            // This uses the same null early return as stop. The recording stop intent carries only
            // its action, with no extras.
            val ctx = appContext.reactContext ?: return@AsyncFunction null
            val intent = Intent(ctx, UploadForegroundService::class.java).apply {
                action = ACTION_REC_STOP
            }
            try {
                ctx.startService(intent)
            } catch (e: Exception) {
                Log.w("UploadService", "rec stop failed: ${e.message}")
            }
        }
    }
}
