package expo.modules.widgetbridge

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader

import kotlin.math.ceil
import kotlin.math.sin

/**
 * The ember chart, drawn natively: a 332×44 logical field with a heat-gradient body,
 * layered bands with a crest gloss, a warm glow under the peak and a hot-spot flare on it.
 */
object EmberPainter {

  const val LOGICAL_W = 332f
  const val LOGICAL_H = 44f

  /** The widget's solid stage — fills the whole panel behind the chart. */
  const val STAGE = -0xedfc00

  private const val ELAPSED = 6f
  private const val LEVEL = 0.6f

  /** 32-point fullness profile across the field — empty at the edges, full through the core. */
  private val PROFILE = floatArrayOf(
    0.10f, 0.14f, 0.18f, 0.16f, 0.24f, 0.31f, 0.29f, 0.41f,
    0.53f, 0.47f, 0.62f, 0.74f, 0.68f, 0.84f, 0.92f, 0.88f,
    0.90f, 0.95f, 0.82f, 0.86f, 0.70f, 0.64f, 0.58f, 0.45f,
    0.46f, 0.34f, 0.28f, 0.30f, 0.21f, 0.16f, 0.12f, 0.10f,
  )

  /** Depth of each band as a fraction of the local layer height, outermost first. */
  private val FRACTIONS = floatArrayOf(
    1.0f, 0.88f, 0.77f, 0.67f, 0.575f, 0.49f, 0.41f,
    0.335f, 0.265f, 0.2f, 0.14f, 0.085f, 0.04f, 0.015f,
  )

  /** Per-band edge colours (RGB). */
  private val EDGES = intArrayOf(
    3999744, 7213569, 9969667, 12333317, 14174218, 15490830, 16349460,
    16749862, 16755768, 16760394, 16764778, 16768400, 16771512, 16773842,
  )

  /** Per-band centre colours (RGB). */
  private val CRESTS = intArrayOf(
    6164480, 9313026, 12134917, 14434569, 15752974, 16743701, 16750879,
    16758330, 16763989, 16769162, 16772798, 16775132, 16776692, 16777215,
  )

  /**
   * Alpha is clamped to 0..1 and written to the top byte. For example, 0.1408 × 255 = 35.9, which
   * truncates to 35 (0x23).
   */
  private fun rgba(hex: Int, alpha: Float): Int =
    (hex and 0x00FFFFFF) or ((alpha.coerceIn(0f, 1f) * 255f).toInt() shl 24)

  /**
   * Paint the chart into [dest], clipped to a rounded rect of [radius], with the logical
   * field centred in [dest] and scaled by [scale].
   */
  fun draw(c: Canvas, dest: RectF, radius: Float, scale: Float) {
    // save and restore bracket the clip, translate and scale, so the caller's canvas state comes
    // back unchanged.
    val path = Path().apply { addRoundRect(dest, radius, radius, Path.Direction.CW) }
    c.save()
    c.clipPath(path)

    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = STAGE }
    c.drawRect(dest, fill) // body bg — the ember's dark edges match this

    // This centres the scaled field. At scale 2 the field is 664 wide and starts at centerX − 332.
    c.translate(
      dest.centerX() - LOGICAL_W * scale / 2f,
      dest.centerY() - LOGICAL_H * scale / 2f,
    )
    c.scale(scale, scale)
    wave(c, fill, LOGICAL_W, LOGICAL_H)
    c.restore()
  }

  private fun wave(c: Canvas, p: Paint, w: Float, h: Float) {
    val lvl = 0.8f
    // Ripple amplitude, also the minimum layer thickness.
    val ridge = 0.085f * h * (1f + 0.05f * sin(4.989588f))
    // Profile interpolated at x, pulled part of the way toward LEVEL.
    val amp = { x: Float ->
      val span = PROFILE.size - 1
      val pos = x * span
      val i = Math.min(span - 1, pos.toInt())
      val lp = PROFILE[i] + (PROFILE[i + 1] - PROFILE[i]) * (pos - i)
      lp + (LEVEL - lp) * 0.42f * (1f - lp)
    }
    val STEP = 6f
    // For w = 332: ceil(55.33) + 1 = 57 samples. The last sample, 56 × 6 = 336, is clamped to 332
    // so the ridge ends at the right edge.
    val n = Math.max(2, ceil(w / STEP).toInt() + 1)
    val x = FloatArray(n); val ym = FloatArray(n); val hh = FloatArray(n); val sp = FloatArray(n)
    val ref = 0.92f * h // baseline the ridge line rises from
    for (i in 0 until n) {
      val xx = Math.min(w, i * STEP)
      x[i] = xx
      val t = xx / w
      // Smooth fade-in/out over the outer 13% on each side.
      val m = Math.min(t, 1f - t); val e = Math.min(1f, m / 0.13f); val env = e * e * (3f - 2f * e)
      val ps = amp(t)
      val base = 0.34f * sin(2.1f * t + 0.83699995f) +
        (0.26f * sin(8.7f * t - 1.134f + 1.3f) + 0.5f * sin(4.2f * t + 1.62f))
      val side = base * h * 0.085f * (1f - 0.75f * ps)
      ym[i] = ref + side * env - (0.94f * ps + 0.06f) * h * lvl * ps * env
      hh[i] = ((0.86f * ps + 0.14f) * h * lvl * 0.7f * ps + ridge) * env
      sp[i] = t * 11f + 2.9699998f
    }
    val last = n - 1
    val cx = w * 0.5f
    // round(166 / 6) = 28, so the peak sits at x = 168, the sample closest to centre.
    val peak = Math.min(last, Math.round(cx / STEP))
    val peakX = x[peak]
    val peakY = ym[peak]

    // Warm glow beneath the crest.
    val glowDrop = 0.1f * h
    // reset clears the previous layer's shader and the STAGE colour left from draw, because the
    // same Paint is reused.
    p.reset()
    p.isAntiAlias = true
    p.shader = RadialGradient(cx, peakY + glowDrop, cx,
      rgba(0xFF6A0C, 0.14080001f), rgba(0xFF6A0C, 0f), Shader.TileMode.CLAMP)
    val glowTop = peakY - 0.35f * h
    c.drawOval(RectF(0f, glowTop, w, 0.9f * h + glowTop), p)

    // Body: the ridge line down to the bottom edge, with a heat gradient.
    val body = Path()
    body.moveTo(x[0], ym[0])
    for (i in 1 until n) body.lineTo(x[i], ym[i])
    body.lineTo(w, h)
    body.lineTo(0f, h)
    body.close()
    p.reset()
    p.isAntiAlias = true
    p.shader = LinearGradient(0f, ref - glowDrop, 0f, h,
      intArrayOf(rgb(0x7A1601), rgb(0x4A0B00), rgb(0x180200)), null, Shader.TileMode.CLAMP)
    c.drawPath(body, p)

    // Bands: each hangs from the ridge line down to its fraction of the layer height,
    // with a small shimmer on the lower edge.
    val bands = FRACTIONS.size
    for (band in 0 until bands) {
      val path = Path()
      path.moveTo(x[0], ym[0])
      for (i in 1 until n) path.lineTo(x[i], ym[i])
      // The lower edge runs right to left, so each band's outline closes without crossing itself.
      for (i in last downTo 0) {
        val tw = sin(sp[i] + band * 0.8f)
        val yy = ym[i] + hh[i] * FRACTIONS[band] + tw * hh[i] * 0.05f
        path.lineTo(x[i], yy)
      }
      path.close()
      // EDGES and CRESTS are indexed by band. They must have at least FRACTIONS.size (14) entries.
      val edge = rgb(EDGES[band]); val glint = CRESTS[band]
      // The innermost bands get a translucent crest.
      val center = if (band >= 9) rgba(glint, 0.74f) else rgb(glint)
      p.reset()
      p.isAntiAlias = true
      // The colour is the plain edge colour up to 16% and after 84%, and reaches the crest colour
      // at the horizontal centre.
      p.shader = LinearGradient(0f, 0f, w, 0f,
        intArrayOf(edge, edge, center, edge, edge), floatArrayOf(0f, 0.16f, 0.5f, 0.84f, 1f), Shader.TileMode.CLAMP)
      c.drawPath(path, p)
    }

    // Hot-spot flare on the crest.
    val r = 0.075f * w
    p.reset()
    p.isAntiAlias = true
    p.shader = RadialGradient(peakX, peakY, r,
      intArrayOf(rgba(0xFFFFFF, 0.28800002f), rgba(0xFFEFC6, 0.102400005f), rgba(0xFFEFC6, 0f)),
      floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
    val flareTop = peakY - h * 0.14f
    c.drawOval(RectF(peakX - r, flareTop, peakX + r, 0.3f * h + flareTop), p)
  }

  /**
   * This forces full opacity. Input must be 24-bit RGB, since it is not masked the way rgba masks
   * it.
   */
  private fun rgb(hex: Int): Int = 0xFF000000.toInt() or hex
}
