/*
 * Tests FaceStates, which turns a widget snapshot JSON string into a face model, a spoken line and
 * the time the face next needs redrawing. Every case runs against a fixed now at 10:00 UTC, with
 * signed-in snapshots updated at 09:00 unless a case says otherwise. The tests cover which face
 * each snapshot gives, captions and stages through the capture phases, and the choice of the next
 * boundary. They also check count and minute formatting.
 */
package expo.modules.widgetbridge

import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaceStatesTest {
  private val utc = TimeZone.getTimeZone("UTC")
  private val now = FaceStates.isoToMs("2026-03-10T10:00:00")

  private fun face(json: String?, wide: Boolean = false) = FaceStates.from(json, wide, now, utc)
  private fun signedIn(fields: String, updatedAt: String = "2026-03-10T09:00:00") =
    """{"signedIn":true,"updatedAt":"$updatedAt",$fields}"""
  private fun capture(fields: String) = signedIn(""""dueCount":5,"capture":{"title":"Biology",$fields}""")

  @Test
  fun snapshotsGiveTheirFaces() {
    assertEquals(FaceKind.SIGNED_OUT, face(null).model.kind)
    face("{not json").let {
      // JSON that doesn't parse gives the stale face, not the signed-out one.
      assertEquals(FaceKind.STALE, it.model.kind)
      assertEquals("Synced a while ago", it.model.caption)
    }
    assertEquals(FaceKind.SIGNED_OUT, face("""{"signedIn":false,"updatedAt":"2026-03-10T09:00:00"}""").model.kind)
    // An update at 22:00 the evening before is exactly 12 hours old and still fresh; one second
    // older, it turns stale.
    assertEquals(FaceKind.DUE, face(signedIn(""""dueCount":2""", "2026-03-09T22:00:00")).model.kind)
    assertEquals(FaceKind.STALE, face(signedIn(""""dueCount":2""", "2026-03-09T21:59:59")).model.kind)
    assertEquals(FaceKind.ALL_CLEAR, face(signedIn(""""dueCount":0""")).model.kind)
    assertEquals(FaceKind.FAILED, face(capture(""""phase":"failed"""")).model.kind)
  }

  @Test
  fun captureFacesFollowThePhase() {
    // startedAt is in seconds, 12 minutes before now, so the timer reads 12 min, and the next
    // redraw is one minute later, when the timer changes.
    face(capture(""""phase":"recording","startedAt":${(now - 12 * 60_000) / 1000}""")).let {
      assertEquals(FaceKind.RECORDING, it.model.kind)
      assertEquals("Recording", it.model.topLabel)
      assertEquals("Biology", it.model.lecture)
      assertEquals("12 min", it.model.timer)
      assertEquals(now + 60_000, it.nextBoundaryMs)
    }
    assertEquals("Paused", face(capture(""""phase":"recording","isPaused":true""")).model.topLabel)
    // 0.456 is shown rounded as 46%, with only the first of the three stages running.
    face(capture(""""phase":"uploading","fraction":0.456""")).let {
      assertEquals("Uploading · 46%", it.model.caption)
      assertEquals(listOf(StageState.RUNNING, StageState.QUEUED, StageState.QUEUED), it.model.stages)
    }
    face(capture(""""phase":"processing"""")).let {
      assertEquals("Processing", it.model.caption)
      assertEquals(listOf(StageState.DONE, StageState.RUNNING, StageState.QUEUED), it.model.stages)
    }
    face(capture(""""phase":"ready"""")).let {
      assertEquals("Notes ready", it.model.headline)
      assertEquals(List(3) { StageState.DONE }, it.model.stages)
    }
    face(capture(""""phase":"failed""""), wide = true).let {
      assertEquals("Tap to retry", it.model.caption)
      assertEquals(KeyKind.RETRY, it.model.key)
    }
  }

  @Test
  fun nextBoundaryIsTheEarliestFutureMarker() {
    fun boundary(next: String) = face(signedIn(""""dueCount":2,"next":{"title":"Chem",$next}""")).nextBoundaryMs
    // A block that starts after now gives its start, 10:30, as the boundary.
    assertEquals(FaceStates.isoToMs("2026-03-10T10:30:00"), boundary(""""startsAt":"2026-03-10T10:30:00","minutes":50"""))
    // A block already running gives its end: 09:30 plus 50 minutes is 10:20. In the case after
    // this one, the block ended at 09:30, so the boundary becomes updatedAt 09:00 plus 12 hours,
    // which is 21:00.
    assertEquals(FaceStates.isoToMs("2026-03-10T10:20:00"), boundary(""""startsAt":"2026-03-10T09:30:00","minutes":50"""))
    // A block already over is dropped: the 12-hour stale horizon comes before midnight.
    assertEquals(FaceStates.isoToMs("2026-03-10T21:00:00"), boundary(""""startsAt":"2026-03-10T09:00:00","minutes":30"""))
  }

  @Test
  fun dueCountsCapAt99PlusAndMinutesReadAsHours() {
    // The face caps 150 at 99+, but the spoken line keeps the full count.
    face(signedIn(""""dueCount":150""")).let {
      assertEquals("99+", it.model.headline)
      assertEquals("LorviVio. 150 cards due.", it.spoken)
    }
    assertEquals("99", FaceStates.countText(99))
    assertEquals("59 min", FaceStates.minutesLine(59))
    // From 60 minutes on, the line switches to hours with two-digit minutes, so 125 reads 2h 05m.
    assertEquals("1h 00m", FaceStates.minutesLine(60))
    assertEquals("2h 05m", FaceStates.minutesLine(125))
  }
}
