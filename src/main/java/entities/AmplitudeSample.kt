/*
 * Stores one amplitude reading and its optional flag for a recording, and exposes the six stored
 * fields under many property names. Every alias reads or writes one stored field and keeps no
 * value of its own, so a write through mark, isOver, flagged or isFlagged changes isMarked for all
 * the others. The two @Ignore flags live only in memory and are false on every sample read back
 * from the table.
 */
package entities

import androidx.room.Entity
import androidx.room.Ignore

/**
 * One amplitude sample of a recording and a row of the MyAmplitudes table: the level [amplitude]
 * at [duration] milliseconds into the recording whose id is [id], with an optional flag
 * ([isMarked], [markText]). The table's key is (id, duration), so a recording has one sample per
 * time.
 *
 * The stored values are JVM fields because the Room adapters in app.dao read and write them
 * directly. The constructor's parameter names are the ones the recording service passes by name.
 */
@Entity(tableName = "MyAmplitudes", primaryKeys = ["id", "duration"])
class AmplitudeSample(
    timestamp: Long,
    amplitude: Float,
    isMarked: Boolean = false,
    markText: String? = null,
    recordingID: String = "",
    isUpdated: Boolean = false
) {
    /**
     * The constructor's timestamp is stored as duration. With id it forms the key, so a second
     * sample at the same time for the same recording has the same row key.
     */
    @JvmField var duration: Long = timestamp
    @JvmField var amplitude: Float = amplitude
    @JvmField var isMarked: Boolean = isMarked
    @JvmField var markText: String? = markText
    @JvmField var id: String = recordingID
    @JvmField var isUpdated: Boolean = isUpdated

    /** Whether the live waveform draws this sample as part of the segment being recorded over. */
    @Ignore
    var isActiveSegment = false

    /** Whether an over-recording sample still lies inside the audio it replaces. */
    @Ignore
    var overLimit = false

    // The same values under the names the waveform, editor, service and JSON code use.
    var time: Long
        get() = duration
        set(value) { duration = value }
    val timeMs: Long get() = duration
    val timestamp: Long get() = duration
    val dur: Long get() = duration
    val amp: Float get() = amplitude
    var mark: Boolean
        get() = isMarked
        set(value) { isMarked = value }
    /**
     * isOver aliases isMarked, not overLimit.
     */
    var isOver: Boolean
        get() = isMarked
        set(value) { isMarked = value }
    /**
     * label, note, flagName and description all share markText, which stays null unless a text is
     * passed or set.
     */
    var label: String?
        get() = markText
        set(value) { markText = value }
    var note: String?
        get() = markText
        set(value) { markText = value }
    val rid: String get() = id
    val recordingId: String get() = id
    // ...and the names the player screen uses for the flag and its text.
    var flagged: Boolean
        get() = isMarked
        set(value) { isMarked = value }
    var isFlagged: Boolean
        get() = isMarked
        // Named apart from flagged's setter, which has the same JVM name.
        @JvmName("setIsFlagged")
        set(value) { isMarked = value }
    val isFlag: Boolean get() = isMarked
    var flagName: String?
        get() = markText
        set(value) { markText = value }
    val description: String? get() = markText

    /**
     * Lists only the stored fields; isActiveSegment and overLimit are left out.
     */
    override fun toString(): String =
        "AmplitudeSample(id=$id, duration=$duration, amplitude=$amplitude, isMarked=$isMarked, " +
            "markText=$markText, isUpdated=$isUpdated)"
}
