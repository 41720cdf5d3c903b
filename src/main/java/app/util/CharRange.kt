/*
 * Character range compared, hashed and printed by its two ends, with all empty ranges treated as
 * one.
 */
package app.util

public class CharRange(
    start: Char,
    endInclusive: Char
) : CharRangeBase(start, endInclusive) {

    // All empty ranges are equal to each other
    public override fun equals(other: Any?): Boolean =
        other is CharRange && ((first > last && other.first > other.last) || (first == other.first && last == other.last))

    /**
     * Every empty range hashes to -1, so hashing agrees with equals.
     */
    public override fun hashCode(): Int =
        if (first > last) -1 else (31 * first.code + last.code)

    public override fun toString(): String = "$first..$last"

    companion object {
        public val EMPTY: CharRange = CharRange(1.toChar(), 0.toChar())
    }
}
