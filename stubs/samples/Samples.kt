// Stand-in for R8-renamed media subtitle-extraction internals (timed cues, their encoder, and the
// extractor that keeps samples), which app.ui.dialogs.CallbackAdapter names; no
// published library has these names. Nothing in the app builds them.
package samples

class TimedCues(val startTime: Long, val cues: List<Any?>, val duration: Long)

object CueEncoder {
    fun encode(cues: List<Any?>, duration: Long): ByteArray = ByteArray(0)
}

class SampleExtractor {
    class Sample(val data: ByteArray, val time: Long)

    val samples = ArrayList<Sample>()
    var seekTime = -9223372036854775807L

    fun writeSample(sample: Sample) {}
}
