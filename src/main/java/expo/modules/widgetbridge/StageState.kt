package expo.modules.widgetbridge

/** Processing-stage state. */
enum class StageState { DONE, RUNNING, QUEUED }
