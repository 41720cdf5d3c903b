/*
 * Builds and checks the SQLite schema for a four-table recordings database and hands out its
 * single DAO. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop and
 * validate the tables MyRecording, Tags, MyAmplitudes and TrashedRecording. In onOpen the delegate
 * records the opened database and starts invalidation tracking. The same four table names recur in
 * the tracker, the create, drop and delete statements and the validation, so a table change has to
 * be made in each of those places. clearAllTables empties the tables in one transaction and then
 * compacts the file, and recordingDao lazily builds one RecordingDaoImpl that every later call
 * returns.
 */
package com.example.voicerecorder.databases;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import app.dao.RecordingDao;
import app.dao.RecordingDaoImpl;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RecorderDatabase_Impl extends RecorderDatabase {
  /**
   * Cached DAO; volatile so the unsynchronized null check in recordingDao sees an instance that
   * another thread fully published under the lock.
   */
  public volatile RecordingDaoImpl dao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are declared, so both maps stay empty; the varargs list names
    // each table whose writes the tracker reports to observers.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MyRecording","Tags","MyAmplitudes","TrashedRecording");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(6) carries the schema version; the first string after the delegate is the identity
    // hash, which must equal the value written into room_master_table by createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes each statement a no-op for a table already present; every column
        // here is NOT NULL and id is the sole primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MyRecording` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `tag` TEXT NOT NULL, `filePath` TEXT NOT NULL, `ampsPath` TEXT NOT NULL, `duration` INTEGER NOT NULL, `size` INTEGER NOT NULL, `format` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `AudioTrack` INTEGER NOT NULL, `Bitrate` INTEGER NOT NULL, `samplingRate` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `uploadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Tags` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `MyAmplitudes` (`duration` INTEGER NOT NULL, `amplitude` REAL NOT NULL, `isMarked` INTEGER NOT NULL, `markText` TEXT, `id` TEXT NOT NULL, `isUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`, `duration`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TrashedRecording` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `tag` TEXT NOT NULL, `filePath` TEXT NOT NULL, `format` TEXT NOT NULL, `duration` INTEGER NOT NULL, `size` INTEGER NOT NULL, `AudioTrack` INTEGER NOT NULL, `Bitrate` INTEGER NOT NULL, `samplingRate` INTEGER NOT NULL, `uploadState` INTEGER NOT NULL, `deleteTime` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `isPlaying` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds one row with id 42; INSERT OR REPLACE keeps it a single row, and
        // its hash must match the one passed to RoomOpenHelper for later opens to accept the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '31ad119b1c71481d7339d93c8a3f1bd9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the four entity tables are dropped; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `MyRecording`");
        db.execSQL("DROP TABLE IF EXISTS `Tags`");
        db.execSQL("DROP TABLE IF EXISTS `MyAmplitudes`");
        db.execSQL("DROP TABLE IF EXISTS `TrashedRecording`");
        if (RecorderDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RecorderDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RecorderDatabase_Impl.this.mCallbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // mCallbacks may be null when no callbacks were registered, so each loop is guarded before
        // it reads the size.
        if (RecorderDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RecorderDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RecorderDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialized and before any callback runs, so both
        // already see the opened database.
        RecorderDatabase_Impl.this.mDatabase = db;
        RecorderDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (RecorderDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RecorderDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RecorderDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // None of the create statements defines an FTS table, so this call runs before a migration
        // with no triggers of these tables to remove.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each expected column is compared with what TableInfo.read finds in the file; the Column
        // arguments are name, type affinity, not-null flag, primary-key position, default value
        // and origin. Tables are checked in a fixed order and the first mismatch returns false
        // with an expected-versus-found message, so the tables after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsMyRecording = new HashMap<String, TableInfo.Column>(14);
        _columnsMyRecording.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("ampsPath", new TableInfo.Column("ampsPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("AudioTrack", new TableInfo.Column("AudioTrack", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("Bitrate", new TableInfo.Column("Bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("samplingRate", new TableInfo.Column("samplingRate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecording.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets because the schema declares no foreign keys or indices; an index added to a
        // table must also be listed here or the comparison fails.
        final HashSet _foreignKeysMyRecording = new HashSet(0);
        final HashSet _indicesMyRecording = new HashSet(0);
        final TableInfo _infoMyRecording = new TableInfo("MyRecording", _columnsMyRecording, _foreignKeysMyRecording, _indicesMyRecording);
        final TableInfo _existingMyRecording = TableInfo.read(db, "MyRecording");
        // _existingMyRecording comes from the live file, so a file built by an older schema
        // without, for example, the ampsPath column fails this comparison.
        if (!_infoMyRecording.equals(_existingMyRecording)) {
          return new RoomOpenHelper.ValidationResult(false, "MyRecording(com.example.voicerecorder.models.MyRecording).\n"
                  + " Expected:\n" + _infoMyRecording + "\n"
                  + " Found:\n" + _existingMyRecording);
        }
        // Tags uses an INTEGER id, while MyRecording and TrashedRecording use TEXT ids.
        final HashMap<String, TableInfo.Column> _columnsTags = new HashMap<String, TableInfo.Column>(2);
        _columnsTags.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysTags = new HashSet(0);
        final HashSet _indicesTags = new HashSet(0);
        final TableInfo _infoTags = new TableInfo("Tags", _columnsTags, _foreignKeysTags, _indicesTags);
        final TableInfo _existingTags = TableInfo.read(db, "Tags");
        if (!_infoTags.equals(_existingTags)) {
          return new RoomOpenHelper.ValidationResult(false, "Tags(com.example.voicerecorder.models.TagModel).\n"
                  + " Expected:\n" + _infoTags + "\n"
                  + " Found:\n" + _existingTags);
        }
        final HashMap<String, TableInfo.Column> _columnsMyAmplitudes = new HashMap<String, TableInfo.Column>(6);
        // The fourth Column argument is the position in the primary key, with 0 for columns outside
        // it. Here id is 1 and duration is 2, which matches PRIMARY KEY(`id`, `duration`).
        // Swapping those numbers fails validation even though the columns are unchanged.
        _columnsMyAmplitudes.put("duration", new TableInfo.Column("duration", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyAmplitudes.put("amplitude", new TableInfo.Column("amplitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyAmplitudes.put("isMarked", new TableInfo.Column("isMarked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // markText is the only column with the not-null flag false, matching the bare `markText
        // TEXT` in the create statement; setting it true would fail validation against tables
        // built by createAllTables.
        _columnsMyAmplitudes.put("markText", new TableInfo.Column("markText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyAmplitudes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyAmplitudes.put("isUpdated", new TableInfo.Column("isUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysMyAmplitudes = new HashSet(0);
        final HashSet _indicesMyAmplitudes = new HashSet(0);
        final TableInfo _infoMyAmplitudes = new TableInfo("MyAmplitudes", _columnsMyAmplitudes, _foreignKeysMyAmplitudes, _indicesMyAmplitudes);
        final TableInfo _existingMyAmplitudes = TableInfo.read(db, "MyAmplitudes");
        if (!_infoMyAmplitudes.equals(_existingMyAmplitudes)) {
          return new RoomOpenHelper.ValidationResult(false, "MyAmplitudes(entities.AmplitudeSample).\n"
                  + " Expected:\n" + _infoMyAmplitudes + "\n"
                  + " Found:\n" + _existingMyAmplitudes);
        }
        // Fifteen columns: the fourteen of MyRecording minus ampsPath and lastModified, plus
        // deleteTime, isPlaying and isPaused.
        final HashMap<String, TableInfo.Column> _columnsTrashedRecording = new HashMap<String, TableInfo.Column>(15);
        _columnsTrashedRecording.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("AudioTrack", new TableInfo.Column("AudioTrack", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("Bitrate", new TableInfo.Column("Bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("samplingRate", new TableInfo.Column("samplingRate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("deleteTime", new TableInfo.Column("deleteTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("isPlaying", new TableInfo.Column("isPlaying", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrashedRecording.put("isPaused", new TableInfo.Column("isPaused", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet _foreignKeysTrashedRecording = new HashSet(0);
        final HashSet _indicesTrashedRecording = new HashSet(0);
        final TableInfo _infoTrashedRecording = new TableInfo("TrashedRecording", _columnsTrashedRecording, _foreignKeysTrashedRecording, _indicesTrashedRecording);
        final TableInfo _existingTrashedRecording = TableInfo.read(db, "TrashedRecording");
        if (!_infoTrashedRecording.equals(_existingTrashedRecording)) {
          return new RoomOpenHelper.ValidationResult(false, "TrashedRecording(entities.RecordingItem).\n"
                  + " Expected:\n" + _infoTrashedRecording + "\n"
                  + " Found:\n" + _existingTrashedRecording);
        }
        // Reached only when all four tables match their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "31ad119b1c71481d7339d93c8a3f1bd9", "b4265d5cea6999f6b2135e3da0085326");
    final Context context = configuration.context;
    // The file name comes from the caller's configuration, and the factory it carries decides
    // which SQLite implementation opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(context, configuration.name, _openCallback, false, false);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls because the deletes, the checkpoint and VACUUM are all disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit together or not at all, since setTransactionSuccessful is reached
      // only after the last one succeeds.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MyRecording`");
      _db.execSQL("DELETE FROM `Tags`");
      _db.execSQL("DELETE FROM `MyAmplitudes`");
      _db.execSQL("DELETE FROM `TrashedRecording`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint folds the write-ahead log into the main file before compaction; it
      // runs in finally, so it happens even when a delete threw.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so when this call is nested in an outer
      // transaction the rows are still cleared but the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto migrations and no required specs, so this class supplies no version-to-version
    // conversion of its own.
    return new ArrayList<>();
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<>();
    return _autoMigrationSpecs;
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // RecordingDao is listed with an empty list, meaning it requires no type converters.
    _typeConvertersMap.put(RecordingDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final RecordingDao recordingDao() {
    // Fast path without locking; the second check inside synchronized stops two threads that both
    // saw null from building two instances.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new RecordingDaoImpl(this);
        }
        return dao;
      }
    }
  }
}
