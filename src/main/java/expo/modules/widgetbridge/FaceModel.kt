package expo.modules.widgetbridge

/**
 * The content of one widget face: texts, glyphs, stages and the optional key.
 */
class FaceModel(
  val kind: FaceKind,
  val headline: String,
  val caption: String = "",
  val streak: Int? = null,
  val topLabel: String = "",
  val lecture: String = "",
  val timer: String = "",
  val detail: String = "",
  val detailGlyph: Glyph? = null,
  val topRightGlyph: Glyph? = null,
  val stages: List<StageState> = emptyList(),
  val key: KeyKind? = null,
  val keyLabel: String = "",
)
