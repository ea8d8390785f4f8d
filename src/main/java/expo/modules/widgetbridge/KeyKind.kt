package expo.modules.widgetbridge

/** Key-face kind: RECORD starts a recording, OPEN opens the app, RETRY retries a
 *  failed upload. */
enum class KeyKind { RECORD, OPEN, RETRY }
