/*
 * Draws three stage cards fanned around a center point, where each card's offset, tilt and icon
 * are fixed by its index (0, 1, 2). draw picks card, spread and icon sizes from wide, scales them
 * by s, then for each card saves the canvas, translates and rotates it and calls card, so card can
 * draw centered on the origin. card paints a filled rounded body, then a border whose width, color
 * and dash depend on the StageState. It then adds a centered icon through FacePainter.glyph, plus
 * a check badge on DONE cards. A stages list of any length other than three draws nothing.
 */
package expo.modules.widgetbridge

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF

/** Three stage cards fanned out at different angles. */
object StageFan {
  /**
   * Indexed by card position, in step with dxs, dys and angles, so icon 0 always sits on the left
   * card.
   */
  private val ICONS = intArrayOf(
    R.drawable.ic_upload,
    R.drawable.ic_sparkles,
    R.drawable.ic_list_check,
  )

  fun draw(
    context: Context, c: Canvas, cx: Float, cy: Float, wide: Boolean,
    stages: List<StageState>, s: Float, pal: Palette,
  ) {
    // The offset, angle and icon arrays hold exactly three entries, so any other list length
    // returns before indexing past them.
    if (stages.size != 3) return
    val cardW = (if (wide) 60f else 50f) * s
    val cardH = (if (wide) 75f else 63f) * s
    val spreadX = (if (wide) 52f else 42f) * s
    val iconSize = (if (wide) 22f else 18f) * s

    val dxs = floatArrayOf(-spreadX, 0f, spreadX)
    // Vertical drops scale with card height: wide cards (cardH 75s) drop 8s and 7s, narrow ones
    // (63s) drop 6.72s and 5.88s.
    val dys = floatArrayOf(8f * cardH / 75f, 0f, 7f * cardH / 75f)
    val angles = floatArrayOf(8f, 0f, -8f)

    // Non-running cards first, running card last so it sits on top.
    val order = (0..2).filter { stages[it] != StageState.RUNNING } +
      (0..2).filter { stages[it] == StageState.RUNNING }
    // For example, DONE, RUNNING, QUEUED gives order 0, 2, 1; several RUNNING cards keep their
    // index order at the end.
    for (i in order) {
      // save/restore around each card stops one card's translate and rotate from adding onto the
      // next.
      c.save()
      c.translate(cx + dxs[i], cy + dys[i])
      // Degrees, clockwise positive on Android's canvas: the left card tilts +8 and the right card
      // −8.
      c.rotate(angles[i])
      card(context, c, ICONS[i], stages[i], cardW, cardH, iconSize, s, pal)
      c.restore()
    }
  }

  private fun card(
    context: Context, c: Canvas, icon: Int, state: StageState,
    w: Float, h: Float, iconSize: Float, s: Float, pal: Palette,
  ) {
    val radius = 0.15f * w
    // The rect is centered on the origin because draw has already translated the canvas to the
    // card center.
    val fill = RectF(-w / 2, -h / 2, w / 2, h / 2)
    val p = Paint(Paint.ANTI_ALIAS_FLAG)

    p.style = Paint.Style.FILL
    p.color = pal.face
    c.drawRoundRect(fill, radius, radius, p)

    val strokeW = when (state) {
      StageState.RUNNING -> 2f * s
      else -> 1.5f * s
    }
    val inset = RectF(fill)
    // Insetting by half the stroke keeps the border inside the fill; the corner radius shrinks by
    // the same amount so the curves stay concentric.
    inset.inset(strokeW / 2, strokeW / 2)
    p.style = Paint.Style.STROKE
    p.strokeWidth = strokeW
    p.color = when (state) {
      StageState.RUNNING -> pal.stageRunning
      StageState.DONE -> pal.doneStroke
      StageState.QUEUED -> pal.queuedStroke
    }
    if (state == StageState.QUEUED) {
      // Dash pattern of 4s on and 3s off, used only for QUEUED borders.
      p.pathEffect = DashPathEffect(floatArrayOf(4f * s, 3f * s), 0f)
    }
    c.drawRoundRect(inset, radius - strokeW / 2, radius - strokeW / 2, p)
    // Cleared so later draws with this Paint, such as the badge circle, are not dashed.
    p.pathEffect = null

    val iconColor = when (state) {
      StageState.RUNNING -> pal.stageRunning
      StageState.DONE -> pal.muted
      StageState.QUEUED -> pal.queuedIcon
    }
    FacePainter.glyph(context, c, icon, -iconSize / 2, -iconSize / 2, iconSize, iconColor)

    if (state == StageState.DONE) {
      // Badge diameter is 26% of card width, inset 5s from the top-left corner; for w = 60s that
      // is 15.6s across, centered 12.8s in from each edge.
      val badgeD = 0.26f * w
      val bx = fill.left + 5f * s + badgeD / 2
      val by = fill.top + 5f * s + badgeD / 2
      p.style = Paint.Style.FILL
      p.color = pal.muted
      c.drawCircle(bx, by, badgeD / 2, p)
      // The check is 62% of the badge diameter and drawn in the face color, so it reads as a
      // cutout.
      val ch = badgeD * 0.62f
      FacePainter.glyph(context, c, R.drawable.ic_check, bx - ch / 2, by - ch / 2, ch, pal.face)
    }
  }
}
