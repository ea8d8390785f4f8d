/*
 * Bundles sixteen immutable Int values named after face, key, open-key and stage parts, with no
 * behaviour.
 */
package expo.modules.widgetbridge

class Palette(
    val face: Int, val lip: Int, val ink: Int, val muted: Int, val brand: Int, val recDot: Int,
    val keyFace: Int, val keyLip: Int, val keyLabel: Int,
    val openFace: Int, val openLip: Int, val openLabel: Int,
    val stageRunning: Int, val doneStroke: Int, val queuedStroke: Int, val queuedIcon: Int,
)
