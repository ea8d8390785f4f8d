/*
 * Names the seven kinds of widget face that FaceModel.kind can hold.
 */
package expo.modules.widgetbridge

enum class FaceKind { DUE, ALL_CLEAR, RECORDING, COOKING, FAILED, SIGNED_OUT, STALE }
