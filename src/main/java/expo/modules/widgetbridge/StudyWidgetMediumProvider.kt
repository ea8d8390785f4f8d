package expo.modules.widgetbridge

/** Medium (wide) widget. */
class StudyWidgetMediumProvider : StudyWidgetProvider() {
  /**
   * Selects the medium layout, the two-link wiring and tick request code 9002.
   */
  override val wide = true
}
