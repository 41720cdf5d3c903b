package app.util

import datetime.ZonedTimestamp
import json.CharTokenTable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToLong
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

open class AudioUtils {
    companion object {
    /** Bytes of the WAV header in front of the samples of backUp and temp. */
    private const val WAV_HEADER = 44L

    /**
     * Output is backUp's header and samples up to the pause offset, then the samples of temp,
     * then backUp's samples from the head-plus-pause offset onward. The last part is written only when head plus pause time ends
     * before lastTotalTimeMillis. channels is passed on to bytesForTime.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun mergeOverRecordedFile(backUp:String,temp:String,lastPauseTimeMillis:Long,currentHeadTimeMillis:Long,lastTotalTimeMillis:Long,outPut:String,sizeOfData:Long,sampleRate:Long,channels:Int) {
        val rStartTimeInBytes: Long =
            bytesForTime(channels, lastPauseTimeMillis, sampleRate)


        // bytesForTime gives 0 for any pause under 100 ms and a negative value for negative times,
        // so both are rejected, as are offsets at or past sizeOfData.
        if (rStartTimeInBytes <= 0)
            throw Exception("WAVE_PROCESSOR:mergeOverRecordedFile: offset:$rStartTimeInBytes")
        if (rStartTimeInBytes >= sizeOfData)
            throw Exception("WAVE_PROCESSOR:mergeOverRecordedFile: offset exceeds file size:$rStartTimeInBytes")
        val output = FileOutputStream(outPut, false)
        val branch = FileInputStream(
            File(temp)
        ) //this is a branch we take over the original audio recording
        val mainBranch = RandomAccessFile(
            File(backUp), "r"
        )
        val bufferedSize = 1020 * 2
        val buffer = ByteArray(bufferedSize)
        var copied = 0L
        mainBranch.seek(0)
        //write from start to chosen index
        val overRecordingEnd = currentHeadTimeMillis+lastPauseTimeMillis
        // When the over-recording reaches or passes the old total length, nothing of backUp after
        // it is kept.
        if (overRecordingEnd>=lastTotalTimeMillis) {
            while (copied < WAV_HEADER + rStartTimeInBytes) {
                val len = mainBranch.read(buffer, 0, minOf(bufferedSize.toLong(), WAV_HEADER + rStartTimeInBytes - copied).toInt())
                if (len < 0) break
                output.write(buffer, 0, len)
                copied += len
            }

            //Add over recordedPlaybackRAF, without its own header
            branch.skip(WAV_HEADER)
            var branchLen: Int = branch.read(buffer)
            while (branchLen >= 0) {
                output.write(buffer, 0, branchLen)
                branchLen = branch.read(buffer)
            }
        }else{
            val rSecondOverLayStartTimeInBytes: Long =
                bytesForTime(channels,lastPauseTimeMillis+currentHeadTimeMillis, sampleRate)
            // Catches the -1 that bytesForTime returns for negative times that are not whole
            // seconds.
            if (rSecondOverLayStartTimeInBytes <= -1)
                throw Exception("WAVE_PROCESSOR:mergeOverRecordedFile: secondOffset:$rStartTimeInBytes")

            while (copied < WAV_HEADER + rStartTimeInBytes) {
                val len = mainBranch.read(buffer, 0, minOf(bufferedSize.toLong(), WAV_HEADER + rStartTimeInBytes - copied).toInt())
                if (len < 0) break
                output.write(buffer, 0, len)
                copied += len
            }

            //Add over recordedPlaybackRAF, without its own header
            branch.skip(WAV_HEADER)
            var branchLen: Int = branch.read(buffer)
            while (branchLen >= 0) {
                output.write(buffer, 0, branchLen)
                branchLen = branch.read(buffer)
            }
            //Append the rest of the original recording after the over-recorded part
            mainBranch.seek(WAV_HEADER + rSecondOverLayStartTimeInBytes)
            var secondPartLen = mainBranch.read(buffer)
            while (secondPartLen >= 0){
                output.write(buffer, 0, secondPartLen)
                secondPartLen = mainBranch.read(buffer)
            }


        }

        branch.close()
        output.close()
        mainBranch.close()
    }

    /**
     * audio1 is copied with its header, and audio2 without its first 44 bytes. The data bytes are
     * joined unchanged, so channels and sampleRate in the new header fit only when both inputs
     * share them.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun mergeWavFiles(channels:Int,sampleRate:Long, audio1: String,audio2:String, output: String)   {
        // The output stream closes before the header is rewritten, so file.length() counts every
        // byte.
        FileOutputStream(output).use { mergedFile ->
            // Write the first file to the merged file
            val buf = ByteArray(8192)
            FileInputStream(audio1).use { fis1 ->
                var n: Int
                // read returns -1 at end of stream; only n bytes are written, so a short final
                // read adds no leftover buffer data.
                while (fis1.read(buf).also { n = it } > -1) {
                    mergedFile.write(buf, 0, n)
                }
            }

            // Skip the header of the second file and write the data to the merged file
            FileInputStream(audio2).use { fis2 ->
                fis2.skip(44)
                var n: Int
                while (fis2.read(buf).also { n = it } > -1) {
                    mergedFile.write(buf, 0, n)
                }
            }
        }

        // Update the header of the merged file
        writeWavHeader(File(output),channels,sampleRate)
    }

    /**
     * Overwrites the first 44 bytes in place with a PCM header for 16-bit samples, leaving the
     * data untouched. Multi-byte fields are little-endian.
     */
    @JvmStatic
    fun writeWavHeader(file: File, channels: Int, sampleRate: Long) {
        // Data size is everything after the header, and the RIFF size counts from byte 8, so it
        // adds the other 36 header bytes. A 1,000,044-byte file gives 1,000,000 and 1,000,036.
        val totalAudioLen = file.length() - 44
        val totalDataLen = totalAudioLen + 36
        // 16-bit samples take 2 bytes per channel, so 44100 Hz stereo gives 176,400 bytes per
        // second.
        val byteRate = sampleRate * channels * 16 / 8
        val header = byteArrayOf(
            'R'.code.toByte(), 'I'.code.toByte(), 'F'.code.toByte(), 'F'.code.toByte(),
            (totalDataLen and 0xff).toByte(),
            (totalDataLen shr 8 and 0xff).toByte(),
            (totalDataLen shr 16 and 0xff).toByte(),
            (totalDataLen shr 24 and 0xff).toByte(),
            'W'.code.toByte(), 'A'.code.toByte(), 'V'.code.toByte(), 'E'.code.toByte(),
            'f'.code.toByte(), 'm'.code.toByte(), 't'.code.toByte(), ' '.code.toByte(),
            16, 0, 0, 0, 1, 0, channels.toByte(), 0,
            (sampleRate and 0xff).toByte(),
            (sampleRate shr 8 and 0xff).toByte(),
            (sampleRate shr 16 and 0xff).toByte(),
            (sampleRate shr 24 and 0xff).toByte(),
            (byteRate and 0xff).toByte(),
            (byteRate shr 8 and 0xff).toByte(),
            (byteRate shr 16 and 0xff).toByte(),
            (byteRate shr 24 and 0xff).toByte(),
            (channels * 2).toByte(), 0, 16, 0,
            'd'.code.toByte(), 'a'.code.toByte(), 't'.code.toByte(), 'a'.code.toByte(),
            (totalAudioLen and 0xff).toByte(),
            (totalAudioLen shr 8 and 0xff).toByte(),
            (totalAudioLen shr 16 and 0xff).toByte(),
            (totalAudioLen shr 24 and 0xff).toByte()
        )
        // Failures are only printed; the caller gets no exception, and the file keeps whatever
        // header it had.
        try {
            val raf = RandomAccessFile(file, "rw")
            raf.seek(0)
            raf.write(header)
            raf.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun toCalendar(time: ZonedTimestamp): Calendar {
        // The calendar holds the instant from millis and reports its fields in the stamp's own
        // zone.
        val instance = Calendar.getInstance()
        instance.timeZone = time.timeZone
        instance.timeInMillis = time.millis
        return instance
    }

    @JvmStatic
    fun toDate(time: ZonedTimestamp): Date {
        // rawOffset excludes daylight saving. Subtracting it moves the instant, so a +3,600,000 ms
        // zone gives a Date one hour earlier.
        val rawOffset = time.timeZone.rawOffset.toLong()
        return Date(time.millis - rawOffset)
    }

    @JvmStatic
    fun charToByte(ch:Char): Byte{
        // Codes 0 to 125 index the token table; 126 and above map to 0.
        return if(ch.code<126) {
            CharTokenTable.charToToken[ch.code]
        } else{
            0 //For some other char
        }
    }

    /**
     * Samples are 16-bit. Whole seconds are exact; other times round
     * down to a tenth of a second.
     */
    @JvmStatic
    fun bytesForTime(channels: Int, timeMillis: Long,sampleRate: Long): Long {
        val bitInBytes = 8
        val bitDepth = 16

        return if(timeMillis%1000L == 0.toLong()){ //Even seconds
            // For 44100 Hz stereo at 2000 ms: 2 * 44100 * 16 * 2 / 8 = 352,800 bytes.
            timeMillis/1000*sampleRate*bitDepth*channels/bitInBytes
        }else{
            // Bytes per 100 ms, for example 17,640 for 44100 Hz stereo.
            val milliSampleByteStep = sampleRate*bitDepth*channels/bitInBytes/10
            if(timeMillis in 0L..999L) {  //millisecond
                // 250 ms gives 2 * 17,640 = 35,280.
                milliSampleByteStep*(timeMillis/100).toInt() //This rounds down to the nearest 100 milliseconds
            }else if(timeMillis>1000L) {
                // 1250 ms gives 176,400 for the whole second plus 2 * 17,640 = 211,680. Negative
                // times that are not whole seconds fall through to -1.
                val rest = timeMillis%1000/100*milliSampleByteStep //Remaining milliseconds
                timeMillis/1000*sampleRate*bitDepth*channels/bitInBytes + rest
            }else -1
        }
    }

    @JvmStatic
    fun parseLongSafe(value: String): Long {
        val len = value.length
        // Skip initial operand sign.
        val startIndex = if (len > 0 && value[0] in "+-") 1 else 0
        if (len - startIndex > 16) {
            // Values with more than 16 digits saturate to the bounds of Long
            if ((startIndex..value.lastIndex).all { value[it] in '0'..'9' }) {
                return if (value[0] == '-') Long.MIN_VALUE else Long.MAX_VALUE
            }
        }
        // Shorter input, or input containing a non-digit, goes to toLong, which throws
        // NumberFormatException when it cannot parse.
        return value.removePrefix("+").toLong()
    }

    /**
     * Codes not listed, such as 0 and 3, are reported as a valid token.
     */
    @JvmStatic
    fun describeToken(token: Byte): String = when (token.toInt()) {
        1 -> "quotation mark '\"'"
        2 -> "string escape sequence '\\'"
        4 -> "comma ','"
        5 -> "colon ':'"
        6 -> "start of the object '{'"
        7 -> "end of the object '}'"
        8 -> "start of the array '['"
        9 -> "end of the array ']'"
        10 -> "end of the input"
        127 -> "invalid token"
        else -> "valid token"
    }

    /**
     * Returns a packed duration whose lowest bit is 0 for nanoseconds and 1 for milliseconds. Only
     * D before T, and H, M, S after it, are accepted, as in "-P1DT2H30M1.5S".
     */
    @JvmStatic
    fun parseIsoDuration(s: String): Long {
        if (s.isEmpty()) throw IllegalArgumentException("The string is empty")

        val SIGNS = "+-"

        var index = 0
        val sign = if (s[0] in SIGNS) s[index++] else '+'
        val isNegative = sign == '-'

        if (s.length <= index)
            throw IllegalArgumentException("No components")

        // After the optional sign, P is required and must be followed by at least one component.
        if (s[index++] != 'P')
            throw IllegalArgumentException()

        if (index == s.length)
            throw IllegalArgumentException()

        var result = 0L
        var durationUnit: DurationUnit? = null
        var isTimeComponent = false

        while (index < s.length) {
            if (s[index] == 'T') {
                // A second T, or a T that ends the string, is rejected.
                if (isTimeComponent || ++index == s.length)
                    throw IllegalArgumentException()
                isTimeComponent = true
                continue
            }
            val i = index
            // Signs and dots are gathered into the number, so a dot before any unit but S reaches
            // parseLongSafe and throws.
            while (index < s.length && (s[index] in '0'..'9' || s[index] in "+-.")) {
                index++
            }
            val numberStr = s.substring(i, index)

            if (numberStr.isEmpty())
                throw IllegalArgumentException()
            if (index >= s.length)
                throw IllegalArgumentException("Missing unit for value $numberStr")

            val unitCode = s[index++]
            val unit: DurationUnit = when {
                isTimeComponent -> {
                    when (unitCode) {
                        'H' -> DurationUnit.HOURS
                        'M' -> DurationUnit.MINUTES
                        'S' -> DurationUnit.SECONDS
                        else -> throw IllegalArgumentException("Invalid duration ISO time unit: $unitCode")
                    }
                }
                else -> {
                    when (unitCode) {
                        'D' -> DurationUnit.DAYS
                        else -> throw IllegalArgumentException("Invalid or unsupported duration ISO non-time unit: $unitCode")
                    }
                }
            }
            // DurationUnit runs from nanoseconds up to days, so each unit must be strictly smaller
            // than the previous one: D, H, M, S, with no repeats.
            if (durationUnit != null && durationUnit <= unit)
                throw IllegalArgumentException("Unexpected order of duration components")

            val dotIndex = numberStr.indexOf('.')
            // dotIndex above 0 requires a whole part, so ".5S" goes to parseLongSafe and throws.
            if (unit == DurationUnit.SECONDS && dotIndex > 0) {
                val wholePart = numberStr.substring(0, dotIndex)
                // Both parts are packed and added: "PT1.5S" gives 1,000,000,000 plus 500,000,000
                // ns, packed as 3,000,000,000.
                result = result + toDurationLong(parseLongSafe(wholePart), unit) + run {
                    // The fraction keeps its dot, so ".5" parses as 0.5.
                    val fractionPart = numberStr.substring(dotIndex)
                    val fractionValue = fractionPart.toDouble()
                    val nanoseconds = convertDurationUnit(fractionValue, unit, DurationUnit.NANOSECONDS)
                    require(!nanoseconds.isNaN()) { "Duration value cannot be NaN." }
                    val roundedNanos = nanoseconds.roundToLong()
                    // Fractions too large for nanoseconds fall back to milliseconds.
                    if (roundedNanos in -MAX_NANOS..MAX_NANOS) {
                        packNanos(roundedNanos)
                    }
                    else {
                        millisToDuration(convertDurationUnit(fractionValue, unit, DurationUnit.MILLISECONDS).roundToLong())
                    }
                }
            }
            else {
                result += toDurationLong(parseLongSafe(numberStr),unit)
            }
            durationUnit = unit
        }
        // Negate the packed value while keeping its unit bit
        return if (isNegative) (-(result shr 1) shl 1) + (result.toInt() and 1) else result
    }

    // Largest millisecond count that is still stored as nanoseconds
    private val MAX_NANOS_IN_MILLIS: Long = 4611686018426L

    // Largest nanosecond count stored in the packed form
    private val MAX_NANOS: Long = 4611686018426999999L

    // Largest millisecond count stored in the packed form
    private val MAX_MILLIS: Long = 4611686018427387903L

    /**
     * The shift drops the top bit, so callers keep nanos within ±MAX_NANOS.
     */
    @JvmStatic
    fun packNanos(nanos: Long): Long {
        // The lowest bit 0 marks nanoseconds.
        return nanos shl 1
    }

    /**
     * Shown callers clamp millis to ±MAX_MILLIS before shifting.
     */
    @JvmStatic
    fun packMillis(millis: Long): Long {
        // The lowest bit 1 marks milliseconds.
        return (millis shl 1) + 1
    }

    @JvmStatic
    fun millisToDuration(millis: Long): Long {
        // Up to MAX_NANOS_IN_MILLIS the value is stored as nanoseconds, so 1,500 ms becomes 1,500,000,000
        // ns, packed as 3,000,000,000. Beyond that, milliseconds are clamped to ±MAX_MILLIS.
        return when (millis) {
            in -MAX_NANOS_IN_MILLIS..MAX_NANOS_IN_MILLIS -> packNanos(millis * 1_000_000)
            else -> packMillis(millis.coerceIn(-MAX_MILLIS,MAX_MILLIS))
        }
    }

    @JvmStatic
    public fun toDurationInt(durationNumber: Int,durationUnit: DurationUnit ): Long {
        return if (durationUnit <= DurationUnit.SECONDS) {
            // The result always fits in the long nanos range
            packNanos(
                convertDurationUnitOverflow(
                    value =  durationNumber.toLong(),
                    sourceUnit =  durationUnit,
                    targetUnit = DurationUnit.NANOSECONDS))
        } else {
            // Minutes and longer can exceed the nanosecond range, so they take the checked path.
            toDurationLong(durationNumber.toLong(),durationUnit)
        }
    }

    @JvmStatic
    public fun toDurationLong(durationNumber: Long,durationUnit: DurationUnit ): Long {
        // The largest count of durationUnit whose nanosecond value stays within MAX_NANOS.
        val maxNsInUnit = convertDurationUnitOverflow(
            value = MAX_NANOS,
            sourceUnit = DurationUnit.NANOSECONDS,
            targetUnit = durationUnit
        )
        return if (durationNumber in -maxNsInUnit..maxNsInUnit) {
            packNanos(convertDurationUnitOverflow(durationNumber, durationUnit, DurationUnit.NANOSECONDS))
        } else {
            // TimeUnit.convert saturates at the Long bounds, and the result is then clamped to
            // ±MAX_MILLIS.
            packMillis(
                DurationUnit.MILLISECONDS.toTimeUnit().convert(durationNumber, durationUnit.toTimeUnit())
                    .coerceIn(-MAX_MILLIS, MAX_MILLIS))
        }
    }

    /**
     * Converts the [Double] [value] from [sourceUnit] to [targetUnit].
     */
    private fun convertDurationUnit(value: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double =
        targetUnit.toTimeUnit().convert(1, sourceUnit.toTimeUnit()) * value

    /**
     * Converts the [Long] [value] from [sourceUnit] to [targetUnit],
     * saturating at [Long.MIN_VALUE] and [Long.MAX_VALUE].
     */
    private fun convertDurationUnitOverflow(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
        targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
    }
}
