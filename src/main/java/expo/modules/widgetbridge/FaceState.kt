package expo.modules.widgetbridge

/** A face together with its tap actions, spoken line, targets and next refresh boundary. */
class FaceState(
  val model: FaceModel,
  val faceAction: String,
  val keyAction: String,
  val spoken: String,
  val faceTarget: String,
  val keyTarget: String,
  val nextBoundaryMs: Long,
) {
  // True when there is a key whose action differs from the face's.
  val hasSeparateKey: Boolean get() = model.key != null && keyAction != faceAction
}

/**
 * 60,000 ms, one minute.
 */
const val CAPTURE_TICK_MS = 60_000L

/** 12 hours. */
const val STALE_AFTER_MS = 12L * 60 * 60 * 1000

/**
 * 99 is the largest value with two decimal digits.
 */
const val COUNT_CAP = 99
