// Stand-in for okio's ByteString, Buffer and Segment in the shape bytestring.SegmentedByteString
// extends and fills (an open constructor), which no published okio version has: okio's are
// closed to subclasses outside okio. Called members only.
package bytestring

import java.security.MessageDigest
import java.util.Base64

/** An immutable sequence of bytes. */
open class ByteString(val data: ByteArray) {
    /** The cached hash code; 0 until computed. */
    var hashCode = 0

    open val size: Int
        get() = data.size

    open fun getByte(index: Int): Byte = data[index]

    open fun rangeEquals(offset: Int, otherOffset: Int, byteCount: Int, other: ByteArray): Boolean =
        offset >= 0 && offset <= data.size - byteCount && otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            (0 until byteCount).all { data[offset + it] == other[otherOffset + it] }

    open fun startsWith(prefix: ByteString, byteCount: Int): Boolean =
        prefix.rangeEquals(0, 0, byteCount, data)

    /** The lower-case ASCII form. */
    open fun toAsciiLowercase(): ByteString = ByteString(String(data, Charsets.ISO_8859_1).lowercase().toByteArray(Charsets.ISO_8859_1))

    open fun hash(algorithm: String): ByteString = ByteString(MessageDigest.getInstance(algorithm).digest(data))

    open fun toByteArray(): ByteArray = data.copyOf()

    /** Appends the first [byteCount] bytes to [buffer]. */
    open fun write(buffer: Buffer, byteCount: Int) {
        val segment = Segment(data, 0, byteCount, true)
        val head = buffer.head
        if (head == null) {
            segment.prev = segment
            segment.next = segment
            buffer.head = segment
        } else {
            head.prev!!.push(segment)
        }
        buffer.size += byteCount.toLong()
    }

    /** The Base64 form. */
    open fun base64(): String = Base64.getEncoder().encodeToString(data)

    /** The hexadecimal form. */
    open fun hex(): String = data.joinToString("") { "%02x".format(it) }

    /**
     * Recomputed on every call and never stored in the hashCode field, which okio uses as a cache.
     */
    override fun hashCode(): Int = data.contentHashCode()

    override fun equals(other: Any?): Boolean = other is ByteString && other.toByteArray().contentEquals(data)

    /**
     * Always hex, where okio prints the text form when the bytes decode and truncates long values.
     */
    override fun toString(): String = "[size=${data.size} hex=${hex()}]"

    companion object {
        /** The empty byte string. */
        @JvmField
        val EMPTY = ByteString(ByteArray(0))
    }
}

/** A byte buffer made of a circular list of segments. */
class Buffer {
    var head: Segment? = null
    var size = 0L
}

/** A slice [pos, limit) of a byte array, linked into a buffer's circular list. */
class Segment(val data: ByteArray, val pos: Int, val limit: Int, val shared: Boolean) {
    var prev: Segment? = null
    var next: Segment? = null

    /** Inserts [segment] after this one and returns it. */
    fun push(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }
}
