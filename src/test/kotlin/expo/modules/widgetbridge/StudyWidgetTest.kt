/*
 * Tests the home-screen widgets end to end under Robolectric. A snapshot is stored in the shared
 * preferences the widgets read, and a widget is placed with the layout named by its manifest
 * entry. The tests then check the size of the drawn face bitmap, the spoken description, where
 * each tap leads and the alarm that ticks the widget. Placed widgets redraw when a snapshot is
 * written through the bridge module or when the tick alarm fires, and disabling the last widget
 * cancels the alarm.
 */
package expo.modules.widgetbridge

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.facebook.react.ReactApplication
import com.lorvivio.app.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudyWidgetTest {
  private val app = RuntimeEnvironment.getApplication()
  private val widgets = shadowOf(AppWidgetManager.getInstance(app))
  private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

  /**
   * These timestamps end in Z, while the tile test writes them without one, and both count as
   * fresh.
   */
  private fun iso(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

  private fun store(json: String) =
    app.getSharedPreferences("widget_snapshot", Context.MODE_PRIVATE).edit().putString("snapshot", json).commit()

  /**
   * A fresh, signed-in snapshot with count cards due.
   */
  private fun due(count: Int) = """{"signedIn":true,"updatedAt":"${iso(System.currentTimeMillis())}","dueCount":$count}"""

  /** Plays the home screen: places a widget with the layout that the provider's manifest entry names. */
  private fun place(provider: Class<out AppWidgetProvider>): View {
    val info = app.packageManager.getReceiverInfo(ComponentName(app, provider), PackageManager.GET_META_DATA)
    val xml = app.resources.getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
    // Moves forward to the appwidget-provider element; initialLayout is read from it, giving 0 if
    // the attribute is missing.
    while (xml.name != "appwidget-provider") xml.next()
    val layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
    // createWidget inflates that layout and runs the provider's update, so the returned view
    // already shows the face.
    return widgets.getViewFor(widgets.createWidget(provider, layout))
  }

  /** Taps [view] and returns the link that opened MainActivity. */
  private fun tap(view: View): String {
    view.performClick()
    // Runs whatever the click posted to the main looper before the started activity is read.
    shadowOf(Looper.getMainLooper()).idle()
    val started = shadowOf(app).nextStartedActivity
    val target = app.packageManager.resolveActivity(started, 0)!!.activityInfo
    assertEquals(MainActivity::class.java.name, target.name)
    // The link goes to the running screen, not to a second copy of it on top.
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode)
    return started.dataString!!
  }

  /**
   * Gives the pixel size of the bitmap the face is drawn into.
   */
  private fun faceSize(root: View) = (root.findViewById<ImageView>(R.id.face)!!.drawable as BitmapDrawable).bitmap
    .let { it.width to it.height }

  @Test
  fun smallWidgetDrawsTheFaceWiresTheTapAndTicks() {
    val now = System.currentTimeMillis()
    store("""{"signedIn":true,"updatedAt":"${iso(now)}","capture":{"phase":"recording","title":"Biology","startedAt":${(now - 12 * 60_000) / 1000}}}""")
    val root = place(StudyWidgetSmallProvider::class.java)
    // The small face is square at 155 pixels; the medium face below is 330 by 155.
    assertEquals(155 to 155, faceSize(root))
    // A recording snapshot: the description reads the phase, lecture and timer, and a tap opens
    // the running capture.
    assertEquals("LorviVio. Recording. Biology. 12 min. Open the running capture", root.contentDescription)
    assertEquals("lorvivio://widget?action=capture", tap(root))
    // The tick is set one minute after drawing; the range allows for the time that passed after
    // now was read.
    val tick = alarms.peekNextScheduledAlarm()!!.triggerAtMs
    assertTrue(tick in now + 60_000..System.currentTimeMillis() + 60_000)
  }

  @Test
  fun mediumWidgetHasThePlanTapAndASeparateRecordKey() {
    store(due(3))
    val root = place(StudyWidgetMediumProvider::class.java)
    assertEquals(330 to 155, faceSize(root))
    val plan = root.findViewById<View>(R.id.plan_cta)!!
    val record = root.findViewById<View>(R.id.record_cta)!!
    assertEquals("LorviVio. 3 cards due. Open today's plan", plan.contentDescription)
    assertEquals("lorvivio://widget?action=plan", tap(plan))
    // With cards due, the face opens the plan, so the record key is shown and opens recording
    // separately.
    assertEquals(View.VISIBLE, record.visibility)
    assertEquals("Start recording", record.contentDescription)
    assertEquals("lorvivio://widget?action=record", tap(record))
  }

  @Test
  fun mediumWidgetHidesTheKeyWhenItOpensTheSameAsTheFace() {
    val root = place(StudyWidgetMediumProvider::class.java)
    // With no stored snapshot, the record key is gone and the plan area opens the review link.
    assertEquals(View.GONE, root.findViewById<View>(R.id.record_cta)!!.visibility)
    assertEquals("lorvivio://widget?action=review", tap(root.findViewById<View>(R.id.plan_cta)!!))
  }

  @Test
  fun widgetsRedrawOnANewSnapshotAndOnTheirTickAndTheLastRemovalCancelsIt() {
    val root = place(StudyWidgetSmallProvider::class.java)
    assertEquals("LorviVio. Sign in to study. Open LorviVio to sign in", root.contentDescription)

    (app as ReactApplication).reactHost.callFunction("WidgetBridge", "writeSnapshot", due(3))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("LorviVio. 3 cards due. Open today's review", root.contentDescription)

    // A snapshot stored directly is only picked up when the tick alarm fires.
    store(due(1))
    alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("LorviVio. 1 card due. Open today's review", root.contentDescription)

    // This is the broadcast a provider gets when its last widget is removed; the test expects it
    // to cancel the tick.
    app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, StudyWidgetSmallProvider::class.java))
    shadowOf(Looper.getMainLooper()).idle()
    assertNull(alarms.peekNextScheduledAlarm())
  }
}
