// Stand-in for okio's internal segment search (segment(pos) on a segmented byte string), which is
// not public in any okio version: the member bytestring.SegmentedByteString calls.
package segments

import bytestring.SegmentedByteString

object SegmentLookup {
    /** The index of the segment that holds byte [pos]. */
    fun segmentIndex(byteString: SegmentedByteString, pos: Int): Int {
        // The directory starts with the running byte totals, one per segment.
        val index = java.util.Arrays.binarySearch(byteString.directory, 0, byteString.segments.size, pos + 1)
        return if (index >= 0) index else index.inv()
    }
}
