/*
 * Turns a bridged snapshot JSON string, a wide/compact flag and the current time into a FaceState
 * holding the drawn model, tap actions, spoken text, tap descriptions and the next time the face
 * should be rebuilt. from is the entry point and picks one builder: signed out, stale, a capture
 * face (recording, failed or cooking) or the day face. Each builder produces both the wide and the
 * compact variant and fills nextBoundaryMs from a capture tick, the next local midnight or
 * dayBoundary. No state is kept between calls, and each formatter is created inside the call that
 * uses it.
 */
package expo.modules.widgetbridge

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/** Resolves the widget face state from the bridged snapshot JSON. */
object FaceStates {

    /** Parses the first 19 characters of an ISO timestamp as UTC; 0 on failure. */
    fun isoToMs(iso: String): Long {
        // Only the first 19 characters are read, as "yyyy-MM-dd'T'HH:mm:ss". Fractional seconds
        // and any zone suffix after that are ignored, so a timestamp with an offset is read as if
        // it were UTC.
        return try {
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            fmt.timeZone = TimeZone.getTimeZone("UTC")
            // A string shorter than the pattern, or one that does not match it, ends in the catch
            // and gives 0, which callers treat as "no time".
            fmt.parse(iso.take(19))?.time ?: 0L
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * The order is the pipeline order, and stageStates marks each stage DONE, RUNNING or QUEUED by
     * its index here.
     */
    private val STAGES = listOf("upload", "process", "finishing")

    /**
     * Treats a missing key, a JSON null and an empty string alike as null, so callers can use ?:
     * fallbacks. A non-string value comes back as its string form.
     */
    fun strOrNull(o: JSONObject, key: String): String? {
        if (!o.has(key) || o.isNull(key)) return null
        val v = o.optString(key, "")
        return if (v.isNotEmpty()) v else null
    }

    fun from(
        raw: String?,
        wide: Boolean,
        nowMs: Long,
        zone: TimeZone = TimeZone.getDefault(),
    ): FaceState {
        // A null snapshot shows the sign-in face. JSON that will not parse shows the stale face
        // with updatedMs 0, so its caption reads "a while ago".
        if (raw == null) return signedOut(wide)
        val s = try {
            JSONObject(raw)
        } catch (_: Exception) {
            null
        } ?: return stale(wide, 0L, nowMs, zone)

        // The signed-in check runs before the staleness check, so a signed-out snapshot never
        // shows the refresh face, however old it is.
        if (!s.optBoolean("signedIn", false)) return signedOut(wide)
        val updatedMs = isoToMs(s.optString("updatedAt", ""))
        // A missing updatedAt parses to 0 and is always stale. A future updatedAt gives a negative
        // gap and passes.
        if (nowMs - updatedMs > STALE_AFTER_MS) return stale(wide, updatedMs, nowMs, zone)
        // A capture object takes priority over the day face, whatever the due count.
        val cap = s.optJSONObject("capture")
        if (cap != null) return capture(s, cap, wide, nowMs, zone)
        return day(s, wide, updatedMs, nowMs, zone)
    }

    /**
     * The compact variant has no key (null) but keeps keyLabel. nextBoundaryMs 0 is the same value
     * dayBoundary returns when it has no candidate.
     */
    private fun signedOut(wide: Boolean) = FaceState(
        model = FaceModel(
            kind = FaceKind.SIGNED_OUT,
            headline = if (wide) "Sign in to study" else "Sign in\nto study",
            key = if (wide) KeyKind.OPEN else null,
            keyLabel = "Open LorviVio",
        ),
        faceAction = "review", keyAction = "review",
        spoken = "LorviVio. Sign in to study.",
        faceTarget = "Open LorviVio to sign in",
        keyTarget = "Open LorviVio to sign in", nextBoundaryMs = 0,
    )

    private fun stale(wide: Boolean, updatedMs: Long, nowMs: Long, zone: TimeZone): FaceState {
        // The wide face shows the weekday with the time, and the compact face shows only the short
        // weekday.
        val synced = syncedLine(if (wide) "EEEE, HH:mm" else "EEE", updatedMs, zone, wide)
        return FaceState(
            model = FaceModel(
                kind = FaceKind.STALE,
                headline = if (wide) "Open to refresh" else "Open to\nrefresh",
                caption = synced,
                topRightGlyph = if (wide) Glyph.REFRESH else null,
                key = if (wide) KeyKind.RECORD else null,
                keyLabel = "Record",
            ),
            faceAction = "review", keyAction = "record",
            spoken = "LorviVio. Open to refresh. $synced.",
            faceTarget = "Open LorviVio to refresh",
            keyTarget = "Start recording",
            nextBoundaryMs = 0,
        )
    }

    private fun capture(
        snap: JSONObject,
        cap: JSONObject,
        wide: Boolean,
        nowMs: Long,
        zone: TimeZone,
    ): FaceState {
        val phase = cap.optString("phase", "")
        val title = strOrNull(cap, "title") ?: ""
        // Any phase other than "recording" or "failed", including an empty or unknown one, is
        // built as the cooking face.
        if (phase == "recording") return recording(cap, title, nowMs)
        if (phase == "failed") return failed(title, wide, nowMs, zone)
        return cooking(cap, phase, title, wide, nowMs, zone)
    }

    private fun recording(cap: JSONObject, title: String, nowMs: Long): FaceState {
        val paused = cap.optBoolean("isPaused", false)
        // Negative mark counts are clamped to 0, so the badge is left out.
        val marks = cap.optInt("marks", 0).coerceAtLeast(0)
        val eyebrow = if (paused) "Paused" else "Recording"
        // The elapsed time since startedAt comes first, then the bridged detail, then "". This one
        // value is used as both the headline and the timer.
        val detail = elapsedLine(cap, nowMs) ?: strOrNull(cap, "detail") ?: ""
        val badge = when {
            marks <= 0 -> ""
            marks == 1 -> "1 mark"
            else -> "$marks marks"
        }
        // Empty parts are dropped so the spoken text has no empty sentences. For example, not
        // paused, no title, 5 minutes elapsed and 2 marks gives "LorviVio. Recording. 5 min. 2
        // marks."
        val lines = listOf(eyebrow, title, detail, badge).filter { it.isNotEmpty() }
        // Rebuilt every CAPTURE_TICK_MS, so the elapsed minutes in the headline keep moving.
        return FaceState(
            model = FaceModel(
                kind = FaceKind.RECORDING,
                headline = detail, topLabel = eyebrow, lecture = title, timer = detail,
            ),
            faceAction = "capture", keyAction = "capture",
            spoken = "LorviVio. ${lines.joinToString(". ")}.",
            faceTarget = "Open the running capture",
            keyTarget = "Open the running capture",
            nextBoundaryMs = nowMs + CAPTURE_TICK_MS,
        )
    }

    /** Pipeline stage: upload -> process -> finishing. */
    private fun stageOf(cap: JSONObject, phase: String): String {
        // A given stage is used only if it names one of STAGES. Otherwise "processing" and
        // "cooking" map to "process", and every other phase, "ready" included, maps to "upload".
        val given = strOrNull(cap, "stage")
        if (given != null && given in STAGES) return given
        return if (phase == "processing" || phase == "cooking") "process" else "upload"
    }

    fun stageStates(stage: String, ready: Boolean): List<StageState> {
        // When ready, every stage is DONE whatever stage was passed in.
        if (ready) return STAGES.map { StageState.DONE }
        // An unknown stage counts as the first one. Example: "process" gives index 1, so the list
        // is [DONE, RUNNING, QUEUED].
        val cur = STAGES.indexOf(stage).let { if (it < 0) 0 else it }
        return STAGES.indices.map {
            when {
                it < cur -> StageState.DONE
                it == cur -> StageState.RUNNING
                else -> StageState.QUEUED
            }
        }
    }

    private fun stageLine(cap: JSONObject, phase: String): String {
        // Order of precedence: an explicit stageLine, then "Ready", then stepLabel, then detail
        // for the processing phases, and last the upload progress.
        val given = strOrNull(cap, "stageLine")
        if (given != null) return given
        if (phase == "ready") return "Ready"
        val stepLabel = strOrNull(cap, "stepLabel")
        if (stepLabel != null) return stepLabel
        if (phase == "processing" || phase == "cooking") return strOrNull(cap, "detail") ?: "Processing"
        // JSONObject.isNull is also true for a missing key, so no fraction means no percentage.
        // Example: 0.426 becomes round(42.6) = 43, shown as "Uploading · 43%". A bytesLabel, when
        // present, replaces the percentage.
        val pct = if (cap.isNull("fraction")) null
        else Math.round(cap.optDouble("fraction", 0.0) * 100).toInt().toString()
        val bytes = strOrNull(cap, "bytesLabel")
        val suffix = bytes ?: pct?.let { "$it%" }
        return if (suffix != null) "Uploading \u00b7 $suffix" else "Uploading"
    }

    private fun cooking(
        cap: JSONObject,
        phase: String,
        title: String,
        wide: Boolean,
        nowMs: Long,
        zone: TimeZone,
    ): FaceState {
        val ready = phase == "ready"
        val stage = stageOf(cap, phase)
        val eyebrow = if (ready) "Notes ready" else "Notes cooking"
        val stageText = stageLine(cap, phase)
        // Here the wide face breaks the headline over two lines. The signed-out, stale and failed
        // faces do it the other way round and break on the compact face.
        val big = when {
            ready && wide -> "Notes\nready"
            ready -> "Notes ready"
            wide -> "Notes\ncooking"
            else -> "Notes cooking"
        }
        val lines = listOf(eyebrow, title, stageText).filter { it.isNotEmpty() }
        // Cooking faces are not rebuilt on a tick, only at the next local midnight.
        return FaceState(
            model = FaceModel(
                kind = FaceKind.COOKING,
                headline = big,
                caption = stageText,
                lecture = title,
                stages = stageStates(stage, ready),
            ),
            faceAction = "capture", keyAction = "capture",
            spoken = "LorviVio. ${lines.joinToString(". ")}.",
            faceTarget = "Open the running capture",
            keyTarget = "Open the running capture",
            nextBoundaryMs = nextMidnight(nowMs, zone),
        )
    }

    private fun failed(
        title: String,
        wide: Boolean,
        nowMs: Long,
        zone: TimeZone,
    ): FaceState {
        // The compact face splits the headline. eyebrow keeps it on one line for the spoken text.
        val big = if (wide) "Upload failed" else "Upload\nfailed"
        val eyebrow = "Upload failed"
        val retry = "Tap to retry"
        // title may be empty. The filter drops it, so the spoken text becomes "LorviVio. Upload
        // failed. Tap to retry."
        val lines = listOf(eyebrow, title, retry).filter { it.isNotEmpty() }
        return FaceState(
            model = FaceModel(
                kind = FaceKind.FAILED,
                headline = big,
                caption = retry,
                lecture = title,
                key = if (wide) KeyKind.RETRY else null,
                keyLabel = "Retry",
            ),
            faceAction = "capture", keyAction = "capture",
            spoken = "LorviVio. ${lines.joinToString(". ")}.",
            faceTarget = "Open the capture to retry",
            keyTarget = "Open the capture to retry",
            nextBoundaryMs = nextMidnight(nowMs, zone),
        )
    }

    private fun day(
        snap: JSONObject,
        wide: Boolean,
        updatedMs: Long,
        nowMs: Long,
        zone: TimeZone,
    ): FaceState {
        val due = snap.optInt("dueCount", 0)
        val streak = snap.optInt("streakDays", 0)
        // A zero or negative dueCount both count as all clear.
        val allClear = due <= 0
        val big = if (allClear) "All clear" else countText(due)
        val hasStreak = streak > 0

        // One composed side line at a time. Hierarchy: timetable > exam > (due).
        val next = liveNext(snap, nowMs)
        val nextLine = nextBlockLine(next)
        val examLine = examLine(snap.optJSONObject("nextExam"))
        val nextDue = strOrNull(snap, "nextCardsLabel")
        var lineGlyph: Glyph? = null
        var line = ""
        // The next-due label can fill the side line only when nothing is due.
        if (nextLine.isNotEmpty()) { line = nextLine; lineGlyph = Glyph.CLOCK }
        else if (examLine.isNotEmpty()) { line = examLine; lineGlyph = Glyph.CALENDAR }
        else if (allClear && nextDue != null) { line = nextDue; lineGlyph = Glyph.CLOCK }
        // The compact face never shows the side line, but nextLine and examLine still feed the
        // spoken text below.
        if (!wide) { line = ""; lineGlyph = null }

        val faceKeyKind = if (wide) KeyKind.RECORD else null

        // All clear: the compact face shows the next-due label under the headline,
        // the wide face shows it on the side line instead.
        val labelText = if (allClear) (if (wide || nextDue == null) "" else nextDue)
            else (if (due == 1) "card due" else "cards due")
        val model = FaceModel(
            kind = if (allClear) FaceKind.ALL_CLEAR else FaceKind.DUE,
            headline = big,
            caption = labelText,
            streak = streak.takeIf { hasStreak },
            detail = line,
            detailGlyph = lineGlyph,
            key = faceKeyKind,
            keyLabel = "Record",
        )

        val streakPart = if (hasStreak) "$streak-day streak" else ""
        // Unlike the side line, the spoken text uses the next-due label even when cards are due,
        // and it does so on both widths.
        val upNext = when {
            nextLine.isNotEmpty() -> "Up next, $nextLine"
            examLine.isNotEmpty() -> examLine
            nextDue != null -> nextDue
            else -> ""
        }
        // Example: 3 due, a 4-day streak and nothing up next gives "LorviVio. 3 cards due. 4-day
        // streak."
        val lines = listOf(countLine(due), streakPart, upNext).filter { it.isNotEmpty() }
        // A tap on the wide face opens the plan, and a tap on the compact face opens review. The
        // key always starts recording.
        return FaceState(
            model = model,
            faceAction = if (wide) "plan" else "review",
            keyAction = "record",
            spoken = "LorviVio. ${lines.joinToString(". ")}.",
            faceTarget = if (wide) "Open today's plan" else "Open today's review",
            keyTarget = "Start recording",
            nextBoundaryMs = dayBoundary(next, updatedMs, nowMs, zone),
        )
    }

    /** Headline count, capped at "99+". */
    fun countText(due: Int): String = if (due > COUNT_CAP) "$COUNT_CAP+" else due.toString()

    /** Earliest strictly-future refresh marker: next local midnight, the 12h stale
     *  horizon after updatedAt, and the next block's start and end. 0 if none. */
    private fun dayBoundary(
        next: JSONObject?,
        updatedMs: Long,
        nowMs: Long,
        zone: TimeZone,
    ): Long {
        // The stale horizon makes the face rebuild, and turn stale, once the snapshot gets too
        // old. When updatedMs is 0 that candidate is already in the past and the filter drops it.
        val cands = mutableListOf(nextMidnight(nowMs, zone), updatedMs + STALE_AFTER_MS)
        if (next != null) {
            val startsMs = isoToMs(next.optString("startsAt", ""))
            if (startsMs > 0) {
                cands.add(startsMs)
                // The block's end is a candidate so liveNext can drop the block then. With no
                // minutes, the end is the same as the start.
                cands.add(startsMs + next.optInt("minutes", 0) * 60_000L)
            }
        }
        // The midnight candidate always falls after nowMs, so in practice the list is never empty.
        return cands.filter { it > nowMs }.minOrNull() ?: 0
    }

    /** Drops a next block whose window has already passed. */
    private fun liveNext(snap: JSONObject, nowMs: Long): JSONObject? {
        val n = snap.optJSONObject("next") ?: return null
        val startsMs = isoToMs(n.optString("startsAt", ""))
        // A block with no start that can be parsed is kept, since its window cannot be checked.
        if (startsMs <= 0) return n
        val endsMs = startsMs + n.optInt("minutes", 0) * 60_000L
        // Example: a block that starts 10 minutes from now and lasts 50 minutes stays live until
        // 60 minutes from now.
        return if (endsMs > nowMs) n else null
    }

    private fun countLine(due: Int): String =
        if (due > 0) (if (due == 1) "1 card due" else "$due cards due") else "All clear"

    private fun elapsedLine(cap: JSONObject, nowMs: Long): String? {
        // startedAt is read as seconds (a double) and converted to milliseconds. A missing or null
        // value gives 0, so there is no elapsed line and the caller falls back to detail.
        val startedAtMs = if (cap.isNull("startedAt")) 0L
        else (cap.optDouble("startedAt", 0.0) * 1000).toLong()
        if (startedAtMs <= 0) return null
        // A start time in the future gives a negative gap, which is clamped to "0 min".
        return minutesLine(((nowMs - startedAtMs) / 60_000).coerceAtLeast(0))
    }

    fun minutesLine(mins: Long): String {
        if (mins < 60) return "$mins min"
        // Example: 125 minutes gives h=2, m=5 and the text "2h 05m". 59 minutes gives "59 min".
        val h = mins / 60
        val m = mins % 60
        return "${h}h ${if (m < 10) "0$m" else m}m"
    }

    private fun nextBlockLine(next: JSONObject?): String {
        if (next == null) return ""
        // Course name + time when available.
        val course = strOrNull(next, "courseName")
        // Any kind other than "STUDY", missing included, is labelled "Recall".
        val kind = if (next.optString("kind", "") == "STUDY") "Study" else "Recall"
        // With no course, the bridged title is used. With neither, the line is empty, so the exam
        // line or the due label can take the slot.
        val title = if (course != null) "$kind: $course"
            else (strOrNull(next, "title") ?: return "")
        val time = strOrNull(next, "startTime")
        return if (time != null) "$title \u00b7 $time" else title
    }

    private fun examLine(exam: JSONObject?): String {
        if (exam == null) return ""
        val subject = strOrNull(exam, "subject") ?: return ""
        val d = exam.optInt("daysUntil", 0)
        // Zero or negative days both read as "today".
        val whenStr = if (d <= 0) "today" else if (d == 1) "in 1 day" else "in $d days"
        return "$subject exam $whenStr"
    }

    /** Rendered in the given zone, not UTC. */
    private fun syncedLine(pattern: String, ts: Long, zone: TimeZone, wide: Boolean): String {
        val verb = if (wide) "Last synced" else "Synced"
        if (ts <= 0) return "$verb a while ago"
        return try {
            // Uses the default locale, so weekday names follow the device language, and the time
            // is shown in the zone that was passed in.
            val f = SimpleDateFormat(pattern, Locale.getDefault())
            f.timeZone = zone
            "$verb ${f.format(Date(ts))}"
        } catch (_: Exception) {
            "$verb a while ago"
        }
    }

    fun nextMidnight(nowMs: Long, zone: TimeZone): Long {
        // Adds one calendar day in the zone, then zeroes the time fields. Example: 23:30 local
        // gives the next day's 00:00 local.
        val c = Calendar.getInstance(zone)
        c.timeInMillis = nowMs
        c.add(Calendar.DAY_OF_YEAR, 1)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }
}
