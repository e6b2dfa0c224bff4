/*
 * Holds a KonfettiView together with the particle settings for one burst: position, emitter,
 * colors, sizes, shapes and rotation, each with a default set in the constructor.
 */
package unnamed

import nl.dionsegijn.konfetti.KonfettiView
import java.util.Random

class ParticleSystem {
    val konfettiView: KonfettiView
    private val random = Random()
    var position: Position
    var renderSystem: RenderSystem? = null
    var emitter: Emitter
    var colors: IntArray
    var sizes: Array<Size>
    var shapes: Array<Shape>
    var rotation: Rotation

    constructor(konfettiView: KonfettiView) {
        this.konfettiView = konfettiView
        position = Position(random)
        emitter = Emitter(random)
        colors = intArrayOf(-0x10000)
        sizes = arrayOf(Size())
        shapes = arrayOf(Shape.RECT)
        rotation = Rotation()

    }

    /**
     * Only the first argument is kept, so an empty call throws an index error. Returns this so
     * calls can be chained.
     */
    fun setSizes(vararg possibleSizes: Size): ParticleSystem {
        // 只取第一个尺寸
        this.sizes = listOf(possibleSizes[0]).filterIsInstance<Size>()
            .toTypedArray()
        return this
    }
}
