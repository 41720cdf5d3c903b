/*
 * Walks character codes from start toward endInclusive by step; next returns last as the final
 * element and clears notDone, which hasNext reports.
 */
package app.util

class CharRangeIterator(start: Char, endInclusive: Char, val step: Int) : Iterator<Char> {
    var notDone: Boolean = if (step > 0) start.compareTo(endInclusive) <= 0 else start.compareTo(endInclusive) >= 0
    val last: Int = endInclusive.code
    /**
     * If step points away from endInclusive, nextChar starts at last and notDone is false, so the
     * first next throws.
     */
    var nextChar: Int = if (this.step > 0) {
        if (start.compareTo(endInclusive) <= 0) start.code else last
    } else
        if (start.compareTo(endInclusive) >= 0) start.code else last

    override fun hasNext(): Boolean {
        return notDone
    }

    override fun next(): Char {
        val i = nextChar
        if (i == last) {
            if (!notDone) {
                throw NoSuchElementException()
            }
            notDone = false
        } else {
            nextChar += step
        }
        return i.toChar()
    }
}
