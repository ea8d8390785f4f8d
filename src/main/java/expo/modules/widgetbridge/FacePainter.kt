/*
 * Draws a widget face into a new ARGB bitmap sized from the requested pixels. render clamps that
 * size, shrinks it under a pixel budget, picks the 170- or 364-wide design, and fits that box
 * centered into the bitmap. It then paints a two-layer rounded background and hands the canvas to
 * Face. Face switches on the model's kind to one layout routine, which builds it from shared
 * pieces (brand mark, streak, text stacks, keycaps, Qubi images, glyphs) sized in design units
 * times s. The palette follows the system night-mode flag on each call, and text uses the Fredoka
 * fonts when they load, otherwise system defaults.
 */
package expo.modules.widgetbridge

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Renders a [FaceModel] to a bitmap: Small from the 170-wide layout, Medium from the 364-wide
 * one, scaled to fit the requested size and centered in it.
 */
object FacePainter {

    /**
     * Design-space widths and the shared height; only their ratios and the derived scale s reach
     * the canvas.
     */
    private const val SMALL_W = 170f
    private const val MEDIUM_W = 364f
    private const val REF_H = 170f

    /**
     * Design-unit sizes: brand dot diameter, glyph square, and the depth of the darker lip strip
     * under the face.
     */
    private const val MARK = 10f
    private const val GLYPH = 14f
    private const val LIP = 7f
    private const val CORNER_DP = 24f
    // Every rendered bitmap is kept under this many pixels by scaling the drawing down
    // proportionally; the drawing stays centered in the bitmap.
    private const val MAX_PIXELS = 720_000

    /**
     * Smallest text size in design units that fit and stack will shrink to before they stop
     * shrinking.
     */
    private const val MIN_TEXT = 11f
    /**
     * Y of the top chrome row's center line in design units; the mark, streak, labels and
     * top-right text all center on it.
     */
    private const val TOP_ROW_Y = 20f

    /**
     * Example: 1200×800 exceeds the budget, so memoryScale = sqrt(720000/960000) ≈ 0.866, giving a
     * 1039×693 bitmap. Wide, the aspect is 364/170 ≈ 2.141, so render = min(1039, 693×2.141) =
     * 1039, renderH ≈ 485.2, s ≈ 2.854. The drawing is shifted down by about 103.9 px to center
     * it.
     */
    fun render(context: Context, model: FaceModel, widthPx: Int, heightPx: Int, wide: Boolean): Bitmap {
        val reqW = widthPx.coerceIn(1, 4000)
        val reqH = heightPx.coerceIn(1, 4000)
        // The square root spreads the area reduction evenly across both axes, so the aspect ratio
        // is kept; at or under the budget the factor is 1.
        val memoryScale = min(1f, sqrt(MAX_PIXELS / (reqW.toFloat() * reqH.toFloat())))
        val bmpW = (reqW * memoryScale).roundToInt().coerceAtLeast(1)
        val bmpH = (reqH * memoryScale).roundToInt().coerceAtLeast(1)
        val designW = if (wide) MEDIUM_W else SMALL_W
        val designH = REF_H
        val ar = designW / designH

        val fbW = bmpW.toFloat()
        val fbH = bmpH.toFloat()
        // Width of the drawn face: the largest width whose design-aspect height still fits in the
        // bitmap.
        val render = min(fbW, fbH * ar)
        val renderH = render / ar
        val scale = render / designW
        val pal = paletteFor()

        val bmp = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val offX = (fbW - render) / 2f
        val offY = (fbH - renderH) / 2f
        // All later drawing uses coordinates relative to the centered design box.
        c.translate(offX, offY)

        // The face stops LIP×s above the bottom so the lip rectangle drawn first shows as a strip
        // below it.
        val faceH = renderH - LIP * scale
        val lp = Paint(Paint.ANTI_ALIAS_FLAG)
        // The corner radius comes from device pixels times memoryScale, not from s, so it tracks
        // the bitmap's shrink rather than the design scale.
        val r = radiusPx(context) * memoryScale

        lp.color = pal.lip
        c.drawRoundRect(RectF(0f, 0f, render, renderH), r, r, lp)
        lp.color = pal.face
        c.drawRoundRect(RectF(0f, 0f, render, faceH), r, r, lp)

        Face(context, c, render, faceH, scale, pal, wide, model).paint()
        return bmp
    }

    /** system_app_widget_background_radius on Android 12+, else 24dp; both px. */
    private fun radiusPx(context: Context): Float {
        // Pixels per dp, used for the clamp bounds and for the fallback radius.
        val dp = context.resources.displayMetrics.density
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val r = context.resources.getDimension(android.R.dimen.system_app_widget_background_radius)
                // A positive system radius is clamped to 16–28 dp; zero, a negative value or a
                // lookup exception falls through to the fixed 24 dp.
                if (r > 0f) return r.coerceIn(16f * dp, 28f * dp)
            } catch (_: Exception) {
            }
        }
        return CORNER_DP * dp
    }

    // ── palette ──────────────────────────────────────────────────────────────────────────

    val LIGHT = Palette(
        -66830, -3447231, -16777216, -7640231, -3447231, -2998229,
        -3447231, -7651808, -66830, -16777216, -13224394, -66830, -3447231,
        withAlpha(-7640231, 0.55f), withAlpha(-7640231, 0.5f), withAlpha(-7640231, 0.45f),
    )

    val DARK = Palette(
        -15265266, -11918317, -66830, -6125190, -1735848, -2998229,
        -3447231, -9753065, -66830, -66830, -6125190, -15265266, -880595,
        withAlpha(-6125190, 0.6f), withAlpha(-66830, 0.28f), withAlpha(-66830, 0.35f),
    )

    /**
     * Reads the system-wide configuration rather than the context's, so an app-level theme
     * override does not affect the choice.
     */
    private fun paletteFor(): Palette {
        val night = (Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        return if (night) DARK else LIGHT
    }

    /** ink (0xRRGGBB) at [alpha] (0–1), as ARGB. */
    private fun withAlpha(ink: Int, alpha: Float): Int {
        // Example: alpha 0.5 gives 127.5, which rounds to 128 for the top byte; any alpha byte of
        // 128 or above makes the packed Int negative, which is normal for ARGB.
        val a = (alpha.coerceIn(0f, 1f) * 255f).roundToInt()
        // The ink's own top byte is masked off, so an ink already carrying alpha is overwritten.
        return ((a shl 24) or (ink and 0x00FFFFFF))
    }

    // ── the face ─────────────────────────────────────────────────────────────────────────

    private class Face(
        val context: Context,
        val c: Canvas,
        val w: Float,
        val bottom: Float,
        val s: Float,
        val pal: Palette,
        val wide: Boolean,
        val m: FaceModel,
    ) {
        /**
         * Shared fill paint; each piece sets its color, and sometimes its style, before drawing,
         * so nothing depends on what the last piece left behind.
         */
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        /**
         * Inset on all sides: left and right use it directly, and contentBottom is the face bottom
         * minus the same inset.
         */
        val pad = (if (wide) 16f else 14f) * s
        val left = pad
        val right = w - left
        val contentBottom = bottom - left
        val topY = TOP_ROW_Y * s
        val inner = right - left

        fun paint() {
            when (m.kind) {
                FaceKind.DUE -> due()
                FaceKind.RECORDING -> recording()
                FaceKind.ALL_CLEAR -> allClear()
                FaceKind.COOKING -> cooking()
                FaceKind.SIGNED_OUT -> signedOut()
                // STALE shows the sleeping Qubi only in the small layout; wide stale and failed
                // faces get the keycap variant with no image.
                FaceKind.STALE -> noticeFace(if (!wide) R.drawable.qubi_sleeping else null)
                FaceKind.FAILED -> noticeFace(null)
            }
        }

        // ── faces ────────────────────────────────────────────────────────────────────────

        private fun due() {
            // The small layout stacks upward from the bottom: caption on contentBottom, then the
            // big number one cap height plus 4s above it.
            mark(); streak()
            if (!wide) {
                val captionPaint = fit(m.caption, 15f, Weight.MEDIUM, pal.muted, inner)
                c.drawText(m.caption, left, contentBottom, captionPaint)
                val number = m.headline
                val numberY = contentBottom - capHeight(captionPaint) - 4f * s
                c.drawText(number, left, numberY, fit(number, 80f, Weight.BOLD, pal.ink, inner))
            } else {
                // Keycap at the right; the digit and its caption sit left of it, above the
                // optional detail line.
                val fs = s * 52f
                // Keycap drawn first so its left edge, minus a 12s gap, bounds the digit, caption
                // and detail line.
                val keyLeft = keycap(KeyKind.RECORD, "Record", fs, rightEdge = right) - 12f * s
                val detailTop = if (m.detail.isNotEmpty())
                    detailLine(m.detail, m.detailGlyph, left, keyLeft, contentBottom)
                else contentBottom
                val baseline = detailTop - 8f * s
                // Size the digit to whatever room is left after its caption + the keycap.
                val captionPaint = textPaint(context, 18f * s, Weight.MEDIUM, pal.muted)
                // Reserves the caption's measured width plus 6s spacing; an empty caption reserves
                // nothing, so the digit may use the whole span.
                val captionGap = if (m.caption.isEmpty()) 0f else captionPaint.measureText(m.caption) + 6f * s
                val digitPaint = fit(m.headline, 72f, Weight.BOLD, pal.ink, keyLeft - left - captionGap)
                c.drawText(m.headline, left, baseline, digitPaint)
                // Caption baseline matches the digit's, placed just past the digit's width as
                // drawn at its fitted size.
                if (m.caption.isNotEmpty()) c.drawText(m.caption, left + digitPaint.measureText(m.headline) + 6f * s, baseline, captionPaint)
            }
        }

        private fun allClear() {
            mark(); streak()
            if (!wide) {
                // Small: Qubi in a 80s×66s box flush right, its top at 34s, with the headline and
                // caption stacked at the bottom.
                qubi(R.drawable.qubi_celebrating, 80f * s, 66f * s, right, 34f * s)
                stack(m.headline, 24f, 1, m.caption, inner, 24f)
            } else {
                // Keycap at the right edge; the big headline sits above the optional detail line.
                val fs = s * 52f
                val keyLeft = keycap(KeyKind.RECORD, "Record", fs, rightEdge = right) - 12f * s
                val detailTop = if (m.detail.isNotEmpty())
                    detailLine(m.detail, m.detailGlyph, left, keyLeft, contentBottom)
                else contentBottom
                // Wide: the headline sits 8s above the detail line's top, or above contentBottom
                // when there is no detail.
                c.drawText(m.headline, left, detailTop - 8f * s, fit(m.headline, 44f, Weight.BOLD, pal.ink, keyLeft - left))
            }
        }

        private fun recording() {
            // top-left dot + timeline
            val dot = 9f * s
            p.color = pal.recDot
            c.drawCircle(left + dot / 2f, topY, dot / 2f, p)
            val labelPaint = textPaint(context, 13f * s, Weight.SEMIBOLD, pal.ink)
            c.drawText(m.topLabel, left + dot + 6f * s, centeredBaseline(labelPaint, topY), labelPaint)
            // The timeline band is anchored at contentBottom and everything else in this face is
            // placed above it.
            val tlH = (if (wide) 44f else 34f) * s
            EmberPainter.draw(c, RectF(left, contentBottom - tlH, right, contentBottom), (if (wide) 12f else 10f) * s, s)

            if (!wide) {
                // Small: lecture line just above the band, then the timer above the lecture's cap
                // height, or directly above the band when there is no lecture.
                var cy = contentBottom - tlH - 6f * s
                if (m.lecture.isNotEmpty()) {
                    val lp = fit(m.lecture, 13f, Weight.MEDIUM, pal.muted, inner)
                    val lec = TextUtils.ellipsize(m.lecture, lp, inner, TextUtils.TruncateAt.END).toString()
                    c.drawText(lec, left, cy, lp)
                    cy -= capHeight(lp)
                }
                c.drawText(m.timer, left, cy - 5f * s, fit(m.timer, 44f, Weight.BOLD, pal.ink, inner))
            } else {
                val tlTop = contentBottom - tlH
                // Wide: the lecture goes top-right, starting after the recording dot and the
                // measured label so the two never overlap.
                topRightText(m.lecture, left + dot + 6f * s + labelPaint.measureText(m.topLabel))
                c.drawText(m.timer, left, tlTop - 16f * s, fit(m.timer, 48f, Weight.BOLD, pal.ink, inner))
            }
        }

        private fun cooking() {
            mark()
            if (wide) topRightText(m.lecture, left + MARK * s)
            if (!wide) {
                val y = stack(m.headline, 18f, 1, m.caption, inner, 18f)
                // Small: the fan is centered vertically midway between 30s and the top of the
                // headline block returned by stack.
                val fanCy = (30f * s + y) / 2f
                StageFan.draw(context, c, w / 2f, fanCy, false, m.stages, s, pal)
            } else {
                val fanW = 88f * s
                // Fan center sits one fan width in from the right; the headline width excludes
                // another fan width plus 8s, leaving the fan's full span clear.
                val fanCx = right - fanW
                stack(m.headline, 26f, 2, m.caption, fanCx - fanW - 8f * s - left, 29f)
                val fanCy = (30f * s + contentBottom) / 2f + 2f * s
                StageFan.draw(context, c, fanCx, fanCy, true, m.stages, s, pal)
            }
        }

        /** Notice cards: headline (and caption) at the bottom; wide adds a keycap at the right,
         *  small shows the optional Qubi [qubiRes] at the top right. */
        private fun noticeFace(qubiRes: Int?) {
            mark()
            if (wide) {
                // A refresh glyph replaces the top-right text; otherwise the lecture text starts
                // just past the brand mark.
                if (m.topRightGlyph == Glyph.REFRESH)
                    glyph(context, c, R.drawable.ic_refresh, right - GLYPH * s, topY - GLYPH * s / 2f, GLYPH * s, pal.muted)
                else topRightText(m.lecture, left + MARK * s)
                // Keycap at the right; the headline runs from the left edge up to the keycap gap.
                val keyLeft = keycap(m.key ?: KeyKind.RECORD, m.keyLabel, 52f * s, rightEdge = right)
                stack(m.headline, 26f, 1, m.caption, keyLeft - 12f * s - left, 29f)
            } else {
                // Small: optional image in a 53s×78s box flush right, its top at 32s.
                if (qubiRes != null) qubi(qubiRes, 53f * s, 78f * s, right, 32f * s)
                stack(m.headline, 22f, 2, m.caption, inner, 25f)
            }
        }

        private fun signedOut() {
            mark()
            if (!wide) {
                qubi(R.drawable.qubi_wave, 87f * s, 82f * s, right, 28f * s)
                // Small: the headline is passed without a caption, so it sits on contentBottom.
                stack(m.headline, 22f, 2, "", inner, 25f)
            } else {
                // Qubi waving bottom-right, with the headline + open button on the left.
                // Headline auto-fits to the space left of the waving Qubi.
                qubi(R.drawable.qubi_wave, 125f * s, 118f * s, right, contentBottom, alignBottom = true)
                val fs = 40f * s
                // Same depth rounding as keycap, so y is the keycap's top edge and the headline
                // sits 14s above it.
                val depth = (0.115f * fs).roundToInt().toFloat()
                val y = contentBottom - fs - depth
                keycap(KeyKind.OPEN, m.keyLabel, fs, rightEdge = null, left = left)
                // leave the waving Qubi's room to the right
                val maxW = w - pad - 125f * s - 8f * s - left
                c.drawText(m.headline, left, y - 14f * s, fit(m.headline, 26f, Weight.BOLD, pal.ink, maxW))
            }
        }

        // ── pieces ───────────────────────────────────────────────────────────────────────

        private fun mark() {
            p.color = pal.brand; p.style = Paint.Style.FILL
            c.drawCircle(left + MARK * s / 2f, topY, MARK * s / 2f, p)
        }

        private fun streak() {
            // A null streak draws nothing; otherwise the number is right-aligned and the flame
            // sits 4s to its left.
            val n = m.streak ?: return
            val np = textPaint(context, 14f * s, Weight.BOLD, pal.brand)
            val nt = n.toString()
            val nwd = np.measureText(nt)
            c.drawText(nt, right - nwd, centeredBaseline(np, topY), np)
            val gs = GLYPH * s
            glyph(context, c, R.drawable.ic_flame, right - nwd - 4f * s - gs, topY - gs / 2f, gs, pal.brand)
        }

        /** Right-aligned muted text along the top chrome row, ellipsized into the free space. */
        private fun topRightText(text: String, from: Float) {
            if (text.isEmpty()) return
            val tp = textPaint(context, 13f * s, Weight.MEDIUM, pal.muted)
            // Space from the start x to the right edge minus a 12s gap; none left means no text is
            // drawn.
            val free = right - from - 12f * s
            if (free <= 0f) return
            val lec = TextUtils.ellipsize(text, tp, free, TextUtils.TruncateAt.END).toString()
            c.drawText(lec, right - tp.measureText(lec), centeredBaseline(tp, topY), tp)
        }

        /** Optional caption at the bottom, then the headline stack bottom-up. Returns the top
         *  Y of the headline block. [headLimit] caps the visible lines. */
        private fun stack(headline: String, pt: Float, headLimit: Int, caption: String, maxW: Float, lineHPt: Float): Float {
            // Baseline walks upward: caption first, then the headline lines above it.
            var by = contentBottom
            if (caption.isNotEmpty()) {
                val cp = fit(caption, 13f, Weight.REGULAR, pal.muted, maxW)
                val cc = TextUtils.ellipsize(caption, cp, maxW, TextUtils.TruncateAt.END).toString()
                c.drawText(cc, left, by, cp)
                by -= capHeight(cp) + 8f * s
            }
            val lines = headline.split("\n").take(headLimit)
            // Shrink to fit the width so a long headline never clips.
            var fs = pt * s
            // The size only ever decreases, so the widest line decides it for all lines. The floor
            // is MIN_TEXT*s.
            for (line in lines) {
                val lw = textPaint(context, fs, Weight.BOLD, pal.ink).measureText(line)
                // Example: at fs 22, maxW 150 and a 200-px line, fs becomes 16.5; a later shorter
                // line cannot raise it again.
                if (lw > maxW) fs = max(MIN_TEXT * s, fs * maxW / lw)
            }
            val tp = textPaint(context, fs, Weight.BOLD, pal.ink)
            var y = by
            for ((i, ln) in lines.withIndex().reversed()) {
                // The last line lands on by and each earlier one sits lineHPt×s higher; with lines
                // "Ab" and "Cd" at 25 and s 1, "Cd" is at by and "Ab" at by−25.
                y = by - (lines.size - 1 - i) * lineHPt * s
                c.drawText(ln, left, y, tp)
            }
            // Top of the block is the first line's baseline minus a cap height; an empty list
            // returns the bottom baseline.
            return if (lines.isEmpty()) by else y - capHeight(tp)
        }

        private fun detailLine(text: String, g: Glyph?, startX: Float, maxX: Float, baseline: Float): Float {
            val tp = textPaint(context, 13f * s, Weight.MEDIUM, pal.ink)
            var x = startX
            if (g != null) {
                val gs = GLYPH * s
                val res = when (g) {
                    Glyph.CLOCK -> R.drawable.ic_clock
                    Glyph.CALENDAR -> R.drawable.ic_calendar
                    Glyph.REFRESH -> R.drawable.ic_refresh
                }
                // The glyph is centered vertically on the middle of the text's cap height, then
                // text starts gs+6s to the right.
                glyph(context, c, res, x, baseline - capHeight(tp) / 2f - gs / 2f, gs, pal.brand)
                x += gs + 6f * s
            }
            // Width floored at 1 so ellipsize always gets a positive budget even when the glyph
            // consumes the span.
            val free = (maxX - x).coerceAtLeast(1f)
            val t = TextUtils.ellipsize(text, tp, free, TextUtils.TruncateAt.END).toString()
            c.drawText(t, x, baseline, tp)
            // Returns the higher of the text top or the glyph top, so callers stack above
            // whichever is taller.
            return baseline - max(capHeight(tp), GLYPH * s / 2f + capHeight(tp) / 2f)
        }

        /** A keycap [faceHeight] px tall: a face over a darker lip, its bottom at [contentBottom].
         *  Either [left] or [rightEdge] gives the x anchor. Returns its left x. */
        private fun keycap(kind: KeyKind, label: String, faceHeight: Float, rightEdge: Float?, left: Float? = null): Float {
            // Example at faceHeight 52: depth 6, radius 17, padX 19, icon and text size 16.12;
            // width = 38 + 16.12 + 7s + label width.
            val depth = (0.115f * faceHeight).roundToInt().toFloat()
            val radius = (0.32f * faceHeight).roundToInt().toFloat()
            val padX = (0.36f * faceHeight).roundToInt().toFloat()
            val ps = 0.31f * faceHeight
            // Every kind except OPEN is drawn red with an icon; OPEN is a text-only key in the
            // open colors.
            val red = kind != KeyKind.OPEN
            val fg = if (red) pal.keyLabel else pal.openLabel

            val tp = textPaint(context, ps, Weight.SEMIBOLD, fg)
            val gap = if (red) 7f * s else 0f
            val width = padX * 2f + (if (red) ps else 0f) + gap + tp.measureText(label)
            // An explicit left wins; otherwise rightEdge must be non-null or this throws.
            val keyLeft = left ?: (rightEdge!! - width)
            val keyTop = contentBottom - faceHeight - depth

            p.style = Paint.Style.FILL
            p.color = if (red) pal.keyLip else pal.openLip
            // Lip is drawn full height first, then the shorter face over it, leaving the lip
            // visible as a bottom strip.
            c.drawRoundRect(RectF(keyLeft, keyTop, keyLeft + width, keyTop + faceHeight + depth), radius, radius, p)
            p.color = if (red) pal.keyFace else pal.openFace
            c.drawRoundRect(RectF(keyLeft, keyTop, keyLeft + width, keyTop + faceHeight), radius, radius, p)

            val cy = keyTop + faceHeight / 2f
            var x = keyLeft + padX
            if (red) {
                // RETRY shows the refresh icon; every other red kind shows the mic.
                val icon = if (kind == KeyKind.RETRY) R.drawable.ic_refresh else R.drawable.ic_mic
                glyph(context, c, icon, x, cy - ps / 2f, ps, fg)
                x += ps + gap
            }
            c.drawText(label, x, centeredBaseline(tp, cy), tp)
            return keyLeft
        }

        private fun qubi(res: Int, boxW: Float, boxH: Float, rightEdge: Float, y: Float, alignBottom: Boolean = false) {
            val bmp = decodeFor(res, boxW, boxH) ?: return
            // Uniform scale to fit inside the box, keeping the image's aspect ratio; it is
            // right-aligned at rightEdge.
            val scale = min(boxW / bmp.width, boxH / bmp.height)
            val dw = bmp.width * scale
            val dh = bmp.height * scale
            val top = if (alignBottom) y - dh else y
            c.drawBitmap(bmp, null, RectF(rightEdge - dw, top, rightEdge, top + dh), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            // The decoded bitmap is drawn once and recycled immediately since it is decoded fresh
            // per call.
            bmp.recycle()
        }

        private fun decodeFor(res: Int, boxW: Float, boxH: Float): Bitmap? = try {
            val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeResource(context.resources, res, o)
            var sample = 1
            // Doubles the sample size while the halved image still covers the box on both axes.
            // Example: 600×600 into 80×66 stops at 4, giving 150×150.
            while (o.outHeight / (sample * 2) >= boxH && o.outWidth / (sample * 2) >= boxW) sample *= 2
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            BitmapFactory.decodeResource(context.resources, res, opts)
        } catch (_: Exception) {
            null
        }

        private fun fit(text: String, pt: Float, weight: Weight, color: Int, maxW: Float): TextPaint {
            val tp = textPaint(context, pt * s, weight, color)
            val w = tp.measureText(text)
            // A non-positive maxW leaves the size unchanged. Shrinking stops at MIN_TEXT*s, so very
            // long text can still exceed maxW.
            if (w > maxW && maxW > 0f) {
                // Shrinks proportionally to the overflow: 80 pt text measuring 200 against maxW
                // 150 becomes 60 pt (times s).
                return textPaint(context, max(MIN_TEXT * s, pt * s * maxW / w), weight, color)
            }
            return tp
        }

        private fun capHeight(tp: TextPaint): Float {
            // Height of "H" bounds at this paint's size and face, used as the cap height for
            // vertical spacing.
            val rc = Rect(); tp.getTextBounds("H", 0, 1, rc)
            return rc.height().toFloat()
        }

        private fun centeredBaseline(tp: TextPaint, cy: Float): Float {
            val fm = tp.fontMetrics
            // Ascent is negative and descent positive, so subtracting their mean centers the
            // font's ascent–descent box on cy.
            return cy - (fm.ascent + fm.descent) / 2f
        }
    }

    // ── glyphs ───────────────────────────────────────────────────────────────────────────

    /** Drawable [resId], tinted with [tint], at the given left/top, [size]px square. */
    internal fun glyph(context: Context, c: Canvas, resId: Int, left: Float, top: Float, size: Float, tint: Int) {
        // The drawable is mutated before tinting so the tint does not leak to other users of the
        // same drawable state; a missing or failing resource draws nothing.
        val d = try { context.getDrawable(resId)?.mutate() } catch (_: Exception) { null } ?: return
        d.setBounds(left.roundToInt(), top.roundToInt(), (left + size).roundToInt(), (top + size).roundToInt())
        d.setTint(tint)
        d.draw(c)
    }

    // ── fonts: Fredoka, with a system fallback ───────────────────────────────────────────

    private fun face(context: Context, weight: Weight): Typeface {
        // Font resources are only read on API 26+; before that, or on any load failure, system
        // typefaces are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val id = when (weight) {
                    Weight.REGULAR -> R.font.fredoka_regular
                    Weight.MEDIUM -> R.font.fredoka_medium
                    Weight.SEMIBOLD -> R.font.fredoka_semibold
                    Weight.BOLD -> R.font.fredoka_bold
                }
                context.resources.getFont(id)?.let { return it }
            } catch (_: Exception) {
            }
        }
        // SEMIBOLD falls back to the bold system face through the else branch.
        return when (weight) {
            Weight.BOLD -> Typeface.DEFAULT_BOLD
            Weight.REGULAR, Weight.MEDIUM -> Typeface.DEFAULT
            else -> Typeface.DEFAULT_BOLD
        }
    }

    /** TextPaint in the Fredoka face at [sizePx]. */
    internal fun textPaint(context: Context, sizePx: Float, weight: Weight, color: Int): TextPaint = TextPaint(
        Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG,
    ).apply {
        typeface = face(context, weight)
        textSize = sizePx
        this.color = color
    }

}
