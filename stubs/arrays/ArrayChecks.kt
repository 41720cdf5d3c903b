// Stand-in for okio's internal array checks (okio.Util), which are not public in any okio
// version: the two members bytestring.SegmentedByteString calls.
package arrays

object ArrayChecks {
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean =
        (0 until byteCount).all { a[it + aOffset] == b[it + bOffset] }
}
