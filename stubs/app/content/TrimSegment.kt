// Stand-in for Lottie's trim path content under the R8-renamed names app.graphics.path.PathTransformer
// reads (hidden, and start, end and offset animations read through floatValue()); Lottie's real
// class has other member names.
package app.content

/** A trim path: start and end in percent, offset in degrees. */
class TrimSegment(val hidden: Boolean, val start: Value, val end: Value, val offset: Value) {
    /** One animated value. */
    class Value(private val value: Float) {
        fun floatValue(): Float = value
    }
}
