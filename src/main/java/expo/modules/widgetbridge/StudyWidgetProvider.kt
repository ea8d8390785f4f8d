/*
 * Renders each home-screen widget instance from a JSON snapshot kept in shared preferences. Every
 * update path funnels into updateOne: system updates, size changes, and the snapshot-updated and
 * tick broadcasts. updateOne turns the snapshot and the current time into a state with
 * FaceStates.from, draws the face bitmap at the cell's pixel size and attaches deep-link tap
 * targets. It then pushes the RemoteViews and arms one alarm for the state's next boundary. That
 * alarm comes back here as WIDGET_TICK_ACTION and re-renders, so the face advances on its own at
 * each boundary. Subclasses change only wide, which selects the layout, tap targets, default width
 * and alarm request code.
 */
package expo.modules.widgetbridge

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RemoteViews

/**
 * Draws the widget face into the exact cell bounds, wires its deep links,
 * then schedules an alarm tick at the next state boundary.
 */
open class StudyWidgetProvider : AppWidgetProvider() {

    /**
     * When true, this selects the medium layout, two tap targets, a 330dp default width and tick
     * request code 9002.
     */
    open val wide = false

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        for (id in ids) updateOne(context, manager, id)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context, manager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle,
    ) {
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions)
        updateOne(context, manager, appWidgetId)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // super handles the standard widget broadcasts; ComponentName(context, javaClass) limits
        // the refresh to instances of the receiving subclass.
        if (intent.action == SNAPSHOT_UPDATED_ACTION || intent.action == WIDGET_TICK_ACTION) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, javaClass))
            for (id in ids) updateOne(context, manager, id)
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        cancelTick(context)
    }

    private fun updateOne(context: Context, manager: AppWidgetManager, appWidgetId: Int) {
        val snapshot = readSnapshot(context)
        val state = FaceStates.from(snapshot, wide, System.currentTimeMillis())

        val layout = if (wide) R.layout.widget_medium else R.layout.widget_small
        val views = RemoteViews(context.packageName, layout)

        // The bitmap is rendered at the cell's own pixel size so the face fills the view without
        // scaling.
        val (pxW, pxH) = cellPx(context, manager, appWidgetId)
        views.setImageViewBitmap(
            R.id.face,
            FacePainter.render(context, state.model, pxW, pxH, wide),
        )

        if (wide) {
            views.setOnClickPendingIntent(
                R.id.plan_cta,
                deepLink(context, state.faceAction, appWidgetId),
            )
            views.setContentDescription(R.id.plan_cta, "${state.spoken} ${state.faceTarget}")
            if (state.hasSeparateKey) {
                views.setViewVisibility(R.id.record_cta, View.VISIBLE)
                views.setOnClickPendingIntent(
                    R.id.record_cta,
                    deepLink(context, state.keyAction, appWidgetId + 10000),
                )
                views.setContentDescription(R.id.record_cta, state.keyTarget)
            } else {
                views.setViewVisibility(R.id.record_cta, View.GONE)
            }
        } else {
            views.setOnClickPendingIntent(
                R.id.widget_root,
                deepLink(context, state.faceAction, appWidgetId),
            )
            views.setContentDescription(R.id.widget_root, "${state.spoken} ${state.faceTarget}")
        }

        manager.updateAppWidget(appWidgetId, views)
        // Every instance of a subclass shares one tick PendingIntent, so the widget updated last
        // sets the single pending alarm.
        scheduleTick(context, state.nextBoundaryMs)
    }

    /**
     * Any preference failure is logged and becomes null instead of aborting the update.
     */
    private fun readSnapshot(context: Context): String? = try {
        context.getSharedPreferences(SNAPSHOT_PREFS, Context.MODE_PRIVATE)
        .getString(SNAPSHOT_KEY, null)
    } catch (e: Exception) {
        Log.w("WidgetBridge", "snapshot read failed: ${e.message}")
        null
    }

    /** Cell size in px, orientation-aware. */
    private fun cellPx(
        context: Context, manager: AppWidgetManager, appWidgetId: Int,
    ): Pair<Int, Int> {
        val density = context.resources.displayMetrics.density
        val options = try {
            manager.getAppWidgetOptions(appWidgetId)
        } catch (e: Exception) {
            null
        }
        // Portrait uses the reported min width and max height; landscape uses max width and min
        // height.
        val portrait = context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        var dpW = 0
        var dpH = 0
        if (options != null) {
            dpW = options.getInt(
                if (portrait) AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH
                else AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,
            )
            dpH = options.getInt(
                if (portrait) AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
                else AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
            )
        }
        // Used when options are missing or zero; for example, a wide widget at density 2.75 gets
        // 330dp × 155dp, which is 907 × 426 px after toInt truncation.
        if (dpW <= 0) dpW = if (wide) 330 else 155
        if (dpH <= 0) dpH = 155
        return Pair((dpW * density).toInt(), (dpH * density).toInt())
    }

    private fun scheduleTick(context: Context, atMs: Long) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val pi = tickIntent(context)
        // A boundary at or before now arms no alarm and cancels any pending tick, so the face
        // stays as drawn until the next broadcast.
        if (atMs <= System.currentTimeMillis()) {
            am.cancel(pi)
            return
        }
        try {
            am.cancel(pi)
            // RTC does not wake the device; the tick is delivered once the device is awake, and
            // set is inexact.
            am.set(AlarmManager.RTC, atMs, pi)
        } catch (e: Exception) {
            Log.w("WidgetBridge", "tick schedule failed: ${e.message}")
        }
    }

    private fun cancelTick(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        try {
            am.cancel(tickIntent(context))
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun tickIntent(context: Context): PendingIntent {
        val intent = Intent(context, javaClass).apply {
            action = WIDGET_TICK_ACTION
            setPackage(context.packageName)
        }
        // Request codes 9001 and 9002, together with a target of the concrete subclass, keep the
        // small and medium alarms apart.
        return PendingIntent.getBroadcast(
            context,
            if (wide) 9002 else 9001,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun deepLink(context: Context, action: String?, requestCode: Int): PendingIntent {
        val uri = Uri.parse("lorvivio://widget?action=$action")
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            setPackage(context.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}

/**
 * Set on the tick intent and matched in onReceive to trigger a redraw.
 */
const val WIDGET_TICK_ACTION = "com.lorvivio.app.WIDGET_TICK"
