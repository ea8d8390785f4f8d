/*
 * Icons FaceStates sets in the face model's detail and top-right glyph fields.
 */
package expo.modules.widgetbridge

enum class Glyph { CLOCK, CALENDAR, REFRESH }
