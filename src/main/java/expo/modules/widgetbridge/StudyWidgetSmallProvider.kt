package expo.modules.widgetbridge

/** Small (square) widget. */
class StudyWidgetSmallProvider : StudyWidgetProvider() {
  /**
   * Keeps the small layout, whole-face click and tick request code 9001.
   */
  override val wide = false
}
