/*
 * Declares four weight levels as an enum, ordered REGULAR through BOLD.
 */
package expo.modules.widgetbridge

enum class Weight { REGULAR, MEDIUM, SEMIBOLD, BOLD }
