/*
 * Defines the Room database for recordings, tags, amplitude samples and recording items, and hands
 * out one shared instance that is built on first request. The builder registers a chain of
 * migrations, each moving the schema one version forward, so Room can bring any installed version
 * from 1 up to 6 by running them in sequence. A creation callback seeds the Tags table with five
 * fixed rows only when the database is made from scratch.
 */
package com.example.voicerecorder.databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.dao.RecordingDao
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.models.TagModel
import entities.AmplitudeSample
import entities.RecordingItem
import kotlin.io.use

/**
 * Room compares this version with the one stored on the device and runs the registered migrations
 * between them. exportSchema = false means no schema JSON is written at build time.
 */
@Database(
    entities = [MyRecording::class, TagModel::class, AmplitudeSample::class, RecordingItem::class],
    version = 6,
    exportSchema = false
)
abstract class RecorderDatabase : RoomDatabase() {
    abstract fun recordingDao(): RecordingDao

    companion object {
        @Volatile
        private var INSTANCE: RecorderDatabase? = null

        fun getInstance(context: Context): RecorderDatabase {
            // This first check skips locking once the instance exists, so only the earliest
            // callers contend for the lock.
            if (INSTANCE == null) {
                synchronized(this) {
                    // Another thread may have built it while this one waited for the lock.
                    INSTANCE?.let { return it }
                    // The singleton keeps the application context rather than the caller's, so it
                    // does not hold on to a shorter-lived component such as an activity.
                    val applicationContext = context.applicationContext
                    INSTANCE = Room.databaseBuilder(
                        applicationContext,
                        RecorderDatabase::class.java,
                        "My_DB1"
                    ).apply {
                        addMigrations(MIGRATION_1_2)
                        addMigrations(MIGRATION_2_3)
                        addMigrations(MIGRATION_3_4)
                        addMigrations(MIGRATION_4_5)
                        addMigrations(MIGRATION_5_6)
                        addCallback(seedTagsCallback)
                    }.build()
                }
            }

            // Non-null here: either it was set before the first check, or it was built inside the
            // lock.
            return INSTANCE!!
        }


        private val MIGRATION_1_2 = Migration1To2()
        private val MIGRATION_2_3 = Migration2To3()
        private val MIGRATION_3_4 = Migration3To4()
        private val MIGRATION_4_5 = Migration4To5()
        private val MIGRATION_5_6 = Migration5To6()
        private val seedTagsCallback = SeedTagsCallback()

        /**
         * The composite primary key (id, duration) allows one row per duration within each id.
         */
        private class Migration1To2 : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS MyAmplitudes (duration INTEGER NOT NULL, amplitude REAL NOT NULL, " +
                            "markText TEXT, id TEXT NOT NULL, isMarked INTEGER NOT NULL, PRIMARY KEY (id, duration))"
                )
            }
        }

        private class Migration2To3 : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given,
                // so existing rows receive 0.
                db.execSQL(
                    "ALTER TABLE MyAmplitudes ADD COLUMN isUpdated INTEGER DEFAULT 0 NOT NULL"
                )
            }
        }

        private class Migration3To4 : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS TrashedRecording (id TEXT NOT NULL, name TEXT NOT NULL, tag TEXT NOT NULL, filePath TEXT NOT NULL, format TEXT NOT NULL, duration INTEGER NOT NULL, size INTEGER NOT NULL, AudioTrack INTEGER NOT NULL, Bitrate INTEGER NOT NULL, samplingRate INTEGER NOT NULL, deleteTime INTEGER NOT NULL, isSelected INTEGER NOT NULL, isPlaying INTEGER NOT NULL, isPaused INTEGER NOT NULL, PRIMARY KEY(id))"
                )
            }
        }

        private class Migration4To5 : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows in both tables receive the default 2312, as do later inserts that
                // omit the column.
                db.execSQL(
                    "ALTER TABLE MyRecording ADD uploadState INTEGER DEFAULT 2312 NOT NULL"
                )
                db.execSQL(
                    "ALTER TABLE TrashedRecording ADD uploadState INTEGER DEFAULT 2312 NOT NULL"
                )
            }
        }

        // Rebuilds TrashedRecording, carrying an old isuploaded column over as uploadState.
        private class Migration5To6 : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // In the rebuilt layout uploadState sits before deleteTime, so the copies below
                // name every column instead of relying on table order.
                db.execSQL("""
            CREATE TABLE TrashedRecording_new (
                id TEXT NOT NULL PRIMARY KEY,
                name TEXT NOT NULL,
                tag TEXT NOT NULL,
                filePath TEXT NOT NULL,
                format TEXT NOT NULL,
                duration INTEGER NOT NULL,
                size INTEGER NOT NULL,
                AudioTrack INTEGER NOT NULL,
                Bitrate INTEGER NOT NULL,
                samplingRate INTEGER NOT NULL,
                uploadState INTEGER NOT NULL,
                deleteTime INTEGER NOT NULL,
                isPaused INTEGER NOT NULL,
                isPlaying INTEGER NOT NULL,
                isSelected INTEGER NOT NULL
            )
        """)
                val cursor = db.query("PRAGMA table_info(TrashedRecording)")
                val columnNames = mutableListOf<String>()
                cursor.use {
                    while (it.moveToNext()) {
                        columnNames.add(it.getString(it.getColumnIndexOrThrow("name")))
                    }
                }
                // Both branches copy every row. They differ only in whether uploadState is read
                // from isuploaded or from an existing uploadState column.
                if (columnNames.contains("isuploaded")) {
                    db.execSQL("""
                INSERT INTO TrashedRecording_new (id, name, tag, filePath, format, duration, size, AudioTrack, Bitrate, samplingRate, uploadState, deleteTime, isPaused, isPlaying, isSelected)
                SELECT id, name, tag, filePath, format, duration, size, AudioTrack, Bitrate, samplingRate, isuploaded AS uploadState, deleteTime, isPaused, isPlaying, isSelected
                FROM TrashedRecording
            """)
                } else {
                    db.execSQL("""
                INSERT INTO TrashedRecording_new (id, name, tag, filePath, format, duration, size, AudioTrack, Bitrate, samplingRate, uploadState, deleteTime, isPaused, isPlaying, isSelected)
                SELECT id, name, tag, filePath, format, duration, size, AudioTrack, Bitrate, samplingRate, uploadState, deleteTime, isPaused, isPlaying, isSelected
                FROM TrashedRecording
            """)
                }
                // The drop must come after the copy, and the rename gives the rebuilt table the
                // old name.
                db.execSQL("DROP TABLE TrashedRecording")
                db.execSQL("ALTER TABLE TrashedRecording_new RENAME TO TrashedRecording")
            }
        }

        private class SeedTagsCallback : RoomDatabase.Callback() {
            /**
             * Runs once, when the database file is first created and its tables exist. Databases
             * reached by upgrading never pass through here. Ids 0 to 4 are fixed, with 0 named
             * 'None'.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL("INSERT INTO Tags (id,name) VALUES (0,'None')")
                db.execSQL("INSERT INTO Tags (id,name) VALUES (1,'Voice Note')")
                db.execSQL("INSERT INTO Tags (id,name) VALUES (2,'Meeting')")
                db.execSQL("INSERT INTO Tags (id,name) VALUES (3,'Lectures')")
                db.execSQL("INSERT INTO Tags (id,name) VALUES (4,'Music')")
            }
        }
    }
}
