/*
 * Holds either a lazily computed value or a list of trim segments, depending on which constructor
 * built it. The no-argument form keeps a list that applyTransform walks to trim a Path. The other
 * form wraps a lambda in lazy, so get evaluates it once on first access. Each method casts source
 * to the shape it needs, so it must be called on the matching form.
 */
package app.graphics.path

import android.graphics.Path
import app.content.TrimSegment
import com.airbnb.lottie.utils.Utils
import app.supply.ValueProvider
import java.io.Serializable

class PathTransformer : ValueProvider {
    val kind: Int
    val source: Serializable

    constructor(kind: Int, init: () -> Any?) {
        this.kind = kind
        source = lazy(init) as Serializable
    }

    constructor() {
        kind = 2
        source = ArrayList<TrimSegment?>()
    }

    fun applyTransform(path: Path) {
        @Suppress("UNCHECKED_CAST")
        val segments = source as ArrayList<TrimSegment?>
        // Segments are applied from last to first, and null or hidden ones are skipped.
        for (i in segments.indices.reversed()) {
            val segment = segments[i]
            if (segment != null && !segment.hidden) {
                val start = segment.start.floatValue()
                // Start and end are percentages and offset is in degrees, so 25, 75 and 90 become
                // 0.25, 0.75 and 0.25.
                val startFraction = start / 100.0f

                val end = segment.end.floatValue()
                val endFraction = end / 100.0f

                val offset = segment.offset.floatValue()
                val offsetFraction = offset / 360.0f

                Utils.applyTrimPathIfNeeded(path, startFraction, endFraction, offsetFraction)
            }
        }
    }

    override fun get(): Any? {
        val from = source as Lazy<*>
        return from.value
    }

}
