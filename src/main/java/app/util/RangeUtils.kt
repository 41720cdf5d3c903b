/*
 * Companion extensions that clamp Float, Long and Int values to bounds, re-step an IntRange and
 * build half-open Int ranges. Each clamp compares the value with its bounds and returns the bound
 * it crosses or the value itself. The two-sided clamps reject a minimum above the maximum before
 * comparing.
 */
package app.util

open class RangeUtils : AudioUtils() {
    companion object {
        @JvmStatic
        public fun Float.coerceAtLeast(minimumValue: Float): Float {
            if (this < minimumValue) return minimumValue
            return this
        }
        @JvmStatic
        public fun Float.coerceAtMost(maximumValue: Float): Float {
            if (this > maximumValue) return maximumValue
            return this
        }
        @JvmStatic
        public fun Long.coerceAtMost(maximumValue: Long): Long {
            if (this > maximumValue) return maximumValue
            return this
        }
        @JvmStatic
        public fun Float.coerceIn(minimumValue: Float, maximumValue: Float): Float {
            // This check comes first, so an inverted pair throws even for a value between them. A
            // NaN receiver fails both comparisons below and is returned unchanged.
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            if (this < minimumValue) return minimumValue
            if (this > maximumValue) return maximumValue
            return this
        }
        @JvmStatic
        public fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long {
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            if (this < minimumValue) return minimumValue
            if (this > maximumValue) return maximumValue
            return this
        }
        @JvmStatic
        public fun IntRange.withStep(step: Int): IntProgression {
            if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
            val stepSign = if (this.step > 0) step else -step
            // fromClosedRange moves last back to the final reachable value, so 1..10 with step 4
            // yields 1, 5, 9.
            return IntProgression.fromClosedRange(rangeStart = this.first, rangeEnd = this.last, step = stepSign)
        }

        @JvmStatic
        public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            if (this < minimumValue) return minimumValue
            if (this > maximumValue) return maximumValue
            return this
        }

        @JvmStatic
        public infix fun Int.until(to: Int): IntRange {
            // to - 1 would overflow at Int.MIN_VALUE, so that case returns EMPTY; 3 until 6 gives
            // 3..5.
            return if (to <= Int.MIN_VALUE) IntRange.EMPTY else this .. (to - 1)
        }
    }
}
