// Stand-in for Kotlin's CharProgression in the shape app.util.CharRange extends: the real one's
// constructor is internal to the Kotlin standard library.
package app.util

/** The characters from [first] to [last], one step at a time. */
open class CharRangeBase(start: Char, endInclusive: Char) : Iterable<Char> {
    /**
     * No step property, unlike Kotlin's CharProgression.
     */
    val first: Char = start
    val last: Char = endInclusive

    override fun iterator(): Iterator<Char> = CharRangeIterator(first, last, 1)
}
