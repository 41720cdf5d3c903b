/*
 * Declares the SQL behind the DAO's writes, one class per statement: two EntityInsertionAdapter
 * subclasses that bind a whole entity into INSERT OR REPLACE, and SharedSQLiteStatement subclasses
 * whose placeholders a caller binds before executing. Each createQuery() text is compiled by Room
 * and reused, so a caller must acquire a statement, bind every placeholder by position and release
 * it.
 */
package app.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.models.TagModel

/*
 * The prepared statements RecordingDaoImpl shares between calls, in the shape of Room's generated
 * ones. The callables in this package bind them in the order of the SQL's placeholders.
 */

/** Inserts a recording row, replacing one with the same id, so it also serves upserts. */
class RecordingInserter(database: RoomDatabase) : EntityInsertionAdapter<MyRecording>(database) {
    /**
     * Fourteen columns against fourteen placeholders; bind() must fill positions 1 to 14 in this
     * column order, so adding a column means changing both.
     */
    override fun createQuery() =
        "INSERT OR REPLACE INTO `MyRecording` (`id`,`name`,`tag`,`filePath`,`ampsPath`,`duration`,`size`,`format`,`lastModified`,`AudioTrack`,`Bitrate`,`samplingRate`,`isSelected`,`uploadState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: MyRecording) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.name)
        statement.bindString(3, entity.tag)
        statement.bindString(4, entity.filePath)
        statement.bindString(5, entity.ampsPath)
        statement.bindLong(6, entity.duration)
        statement.bindLong(7, entity.size)
        statement.bindString(8, entity.format)
        statement.bindLong(9, entity.lastModified)
        // These three are Ints widened to Long, since integer binding takes a long.
        statement.bindLong(10, entity.audioTrack.toLong())
        statement.bindLong(11, entity.bitrate.toLong())
        statement.bindLong(12, entity.samplingRate.toLong())
        // isSelected is stored as 1 for true and 0 for false.
        statement.bindLong(13, if (entity.isSelected) 1L else 0L)
        statement.bindLong(14, entity.uploadState.toLong())
    }
}

/** Inserts a tag, or renames the tag that already has its id. */
class TagInserter(database: RoomDatabase) : EntityInsertionAdapter<TagModel>(database) {
    /**
     * On a duplicate id REPLACE removes the old row and inserts this one, so the stored name
     * becomes the new one.
     */
    override fun createQuery() = "INSERT OR REPLACE INTO `Tags` (`id`,`name`) VALUES (?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: TagModel) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindString(2, entity.name)
    }
}

/** Binds the recording id. */
class AmplitudesDeleter(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery() = "DELETE FROM MyAmplitudes WHERE id = ?"
}

/** Binds the recording id and a time: the samples after that time go. */
class LaterAmplitudesDeleter(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * Strictly greater: with time 3000 a sample at 3000 stays and one at 3001 is deleted.
     */
    override fun createQuery() = "DELETE FROM MyAmplitudes WHERE id = ? AND duration > ?"
}

/** Binds the recording id and the time of the one sample to delete. */
class AmplitudeAtTimeDeleter(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * Exact match on duration, so a time falling between two samples deletes nothing.
     */
    override fun createQuery() = "DELETE FROM MyAmplitudes WHERE id = ? AND duration = ?"
}

/** Binds the recording id and the time of the sample that gets a flag. */
class AmplitudeMarker(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * Sets a constant, so marking an already marked sample leaves it as it was.
     */
    override fun createQuery() = "UPDATE MyAmplitudes SET isMarked = 1 WHERE id = ? AND duration = ?"
}

/** Binds the recording id and the time of the sample whose flag is removed. */
class AmplitudeUnmarker(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery() = "UPDATE MyAmplitudes SET isMarked = 0 WHERE id = ? AND duration = ?"
}

/** Binds the recording id: its samples are marked as those of a saved recording. */
class AmplitudesDoneMarker(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * Every sample with that id is set, whatever its earlier value.
     */
    override fun createQuery() = "UPDATE MyAmplitudes SET isUpdated = 1 WHERE id = ?"
}

/** Binds the id of the recording to remove from the trash. */
class TrashedRecordingIdDeleter(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery() = "DELETE FROM TrashedRecording WHERE id = ?"
}

/** Binds the new upload state (2310 uploaded, 2311 uploading, 2312 local) and the recording id. */
class UploadStateUpdater(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * Placeholder 1 is the state and 2 the id, the reverse of the other two-value statements here.
     */
    override fun createQuery() = "UPDATE MyRecording SET uploadState = ? WHERE id = ?"
}

/**
 * Binds nothing. A recording still marked as uploading (2311) when a backup starts was left by an
 * unfinished one, so it counts as local (2312) again; uploaded ones keep 2310.
 */
class LocalUploadStateSetter(database: RoomDatabase) : SharedSQLiteStatement(database) {
    /**
     * With no placeholders it can run without binding; a second run changes nothing, since the
     * first leaves no row at 2311.
     */
    override fun createQuery() = "UPDATE MyRecording SET uploadState = 2312 WHERE uploadState = 2311"
}
