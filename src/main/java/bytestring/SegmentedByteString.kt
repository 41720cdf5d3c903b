package bytestring

import arrays.ArrayChecks
import segments.SegmentLookup
import java.security.MessageDigest
import kotlin.math.min

/**
 * A segmented byte string is a composite of multiple byte string segments.
 *
 * @param segments the list of segmented byte arrays
 * @param directory the cumulated byte count of the segments, followed by the start position of each segment
 * inside its own array
 */
class SegmentedByteString(@Transient val segments: Array<ByteArray>, @Transient val directory: IntArray) : ByteString(ByteString.EMPTY.data) {
    /**
     * The first segments.size directory entries are running byte totals, so the last of them is
     * the total length. Segments of 3 and 5 bytes give [3, 8, pos0, pos1] and a size of 8.
     */
    override val size: Int
        get() = directory[segments.size - 1]

    override fun getByte(index: Int): Byte {
        // Out-of-range indexes are rejected here, before any directory lookup.
        ArrayChecks.checkOffsetAndCount(directory[segments.size - 1].toLong(), index.toLong(), 1L)

        val segment = SegmentLookup.segmentIndex(this, index)

        // A segment's logical start is the running total of the segments before it, and 0 for the
        // first one.
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]

        // Index 4 with totals [3, 8] falls in segment 1 at logical offset 1, so it reads
        // segments[1][1 + pos1].
        return segments[segment][index - segmentOffset + segmentPos]
    }

    override fun rangeEquals(offset: Int, otherOffset: Int, byteCount: Int, other: ByteArray): Boolean {
        // Out-of-bounds ranges on either side return false instead of throwing.
        if (offset < 0 || offset > size - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }

        var otherPosition: Int = otherOffset
        var position: Int = offset

        val limit: Int = position + byteCount
        var s = SegmentLookup.segmentIndex(this, position)
        while (position < limit) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]

            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]

            // it represents the length of the segment to be compared
            val count = min(limit, segmentOffset + segmentSize) - position
            if (!ArrayChecks.arrayRangeEquals(segments[s], position - segmentOffset + segmentPos, other, otherPosition, count)) {
                return false
            }
            otherPosition += count
            position += count
            s++
        }
        return true
    }

    /**
     * Tests if the first [byteCount] bytes of this byte string equal those of [prefix].
     */
    override fun startsWith(prefix: ByteString, byteCount: Int): Boolean {
        // Asking for more bytes than this string holds can never match.
        if ((size - byteCount < 0)) { return false }

        // position in this string
        var pos = 0
        // position in the prefix
        var prefixPos = 0

        var s = SegmentLookup.segmentIndex(this, 0)
        while (pos < byteCount) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]

            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]

            // it represents the length of the segment to be compared
            val count = min(byteCount, segmentOffset + segmentSize) - pos
            // The roles are swapped here: the prefix checks its bytes against this segment's
            // array.
            if (!prefix.rangeEquals(prefixPos, pos - segmentOffset + segmentPos, count, segments[s])) {
                return false
            }
            prefixPos += count
            pos += count
            s++
        }
        return true
    }

    override fun hashCode(): Int {
        // 0 marks "not computed yet", so content whose hash really is 0 is rehashed on every call.
        var result = hashCode
        if (result != 0) return result
        var s = 0
        var segmentOffset = 0
        var hash = 1

        for (part in segments) {
            val segmentPos = directory[segments.size + s]
            val limit = directory[s]
            val end = limit - segmentOffset + segmentPos

            var index = segmentPos
            while (index < end) {
                // This uses the same 31 * h + byte fold as a joined array would, so equal content
                // hashes equally however it is split.
                hash = 31 * hash + part[index]
                ++index
            }
            segmentOffset = limit
            ++s
        }
        result = hash
        hashCode = result

        return hash
    }

    override fun toAsciiLowercase(): ByteString {
        return (ByteString(joinSegments())).toAsciiLowercase()
    }

    override fun hash(algorithm: String): ByteString {
        // An unknown algorithm name makes getInstance throw NoSuchAlgorithmException.
        val digest = MessageDigest.getInstance(algorithm)
        var segmentOffset = 0
        for (s in segments.indices) {
            val limit = directory[s]
            // Each segment's slice is fed to the digest in order, so the bytes never have to be
            // joined.
            digest.update(segments[s], directory[segments.size + s], limit - segmentOffset)
            segmentOffset = limit
        }
        return (ByteString(digest.digest()))
    }

    override fun toByteArray(): ByteArray = joinSegments()

    /**
     * Writes the first [byteCount] bytes of this segmented byte string to the provided buffer.
     * The segment arrays are shared with the buffer instead of being copied.
     */
    override fun write(buffer: Buffer, byteCount: Int) {
        var position = 0
        var s = SegmentLookup.segmentIndex(this, 0)

        while (position < byteCount) {
            val currentOffset = if (s == 0) 0 else directory[s - 1]

            val currentSegmentSize = directory[s] - currentOffset
            val currentPos = directory[segments.size + s]

            // it represents the length of the segment to be kept in buffer
            val count = min(byteCount, currentOffset + currentSegmentSize) - position
            // Each Segment views a slice of the existing array; no bytes are copied.
            val segment = Segment(segments[s], currentPos + position - currentOffset, currentPos + position - currentOffset + count, true)

            val head = buffer.head
            // An empty buffer gets a one-element circular list that points to itself.
            if (head == null) {
                segment.prev = segment
                segment.next = segment
                buffer.head = segment
            } else {
                head.prev!!.push(segment)
            }
            position += count
            s++
        }

        // The buffer size grows once by the whole byteCount after all segments are linked in.
        buffer.size += byteCount.toLong()
    }

    /**
     * Returns a copy of the content of this [SegmentedByteString],
     * i.e. one big ByteArray that holds the bytes of all the segments.
     */
    fun joinSegments(): ByteArray {
        val result: ByteArray = ByteArray(size)
        var resultPos: Int = 0

        segments.forEachIndexed { s, bytes ->
            val pos = directory[segments.size + s]
            val limit = directory[s]
            // The running total minus the bytes already copied gives this segment's length. With
            // totals [3, 8] the lengths are 3, then 5.
            val byteCount = limit - resultPos // size of the current segment
            bytes.copyInto(result, resultPos, pos, pos + byteCount) // copies the segment into result at the current position
            resultPos += byteCount
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        // true: size is equal and the comparison of the 2 byte strings content returns true
        return (other === this || other is ByteString && other.size == size && startsWith(other, size))
    }

    override fun base64(): String {
        return ByteString(this.joinSegments()).base64()
    }

    override fun hex(): String {
        return (ByteString(this.joinSegments())).hex()
    }

    /**
     * Returns the [String] value of the joined content of this [SegmentedByteString].
     */
    override fun toString(): String {
        return ByteString(this.joinSegments()).toString()
    }
}
