/*
 * Holds one trashed recording's stored values along with the trash list's in-memory state for it.
 * viewType and daysSinceDeletion are @Ignore fields that are never stored, so they are 0 after
 * every read. The aliases below read the same fields, and path and selected also write through to
 * filePath and isSelected.
 */
package entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A recording in the trash and a row of the TrashedRecording table: the recording's own values
 * plus [deleteTime], when it was moved there. The trash list also uses it for its day headers
 * ([viewType] 1), which are never stored.
 *
 * The stored values are JVM fields because the Room adapters in app.dao read and write them
 * directly.
 */
@Entity(tableName = "TrashedRecording")
class RecordingItem(
    @JvmField @PrimaryKey var id: String,
    @JvmField var name: String,
    @JvmField var tag: String,
    @JvmField var filePath: String,
    @JvmField var format: String,
    @JvmField var duration: Long,
    @JvmField var size: Long,
    @JvmField @ColumnInfo(name = "AudioTrack") var audioTrack: Int,
    @JvmField @ColumnInfo(name = "Bitrate") var bitrate: Int,
    @JvmField var samplingRate: Int,
    @JvmField var uploadState: Int,
    @JvmField var deleteTime: Long
) {
    @JvmField var isSelected = false
    @JvmField var isPlaying = false
    @JvmField var isPaused = false

    /** Row kind in the trash list: 0 a recording, 1 a day header. */
    @Ignore
    var viewType = 0

    /** Whole days since the deletion; the trash list groups its rows by it. */
    @Ignore
    var daysSinceDeletion = 0

    // The same values under the names the repository and the trash list use.
    var path: String
        get() = filePath
        set(value) { filePath = value }
    val mimeType: String get() = format
    val extension: String get() = tag
    /**
     * extension and note both return the tag column.
     */
    val note: String get() = tag
    val title: String get() = name
    val fileName: String get() = name
    val audioTrackCount: Int get() = audioTrack
    val state: Int get() = uploadState
    val durationMs: Long get() = duration
    val deletionTimestamp: Long get() = deleteTime
    /**
     * deletionTimestamp and dateMillis both give deleteTime, the moment of the move to the trash,
     * not when the recording was made.
     */
    val dateMillis: Long get() = deleteTime
    var selected: Boolean
        get() = isSelected
        set(value) { isSelected = value }
    val type: Int get() = viewType
    val groupKey: Int get() = daysSinceDeletion
}
