/*
 * Builds the SQLite open helper for the database and supplies Room with the rest of its setup. On
 * first creation it makes the user_device table and records the schema's identity hash. On each
 * open it keeps the database handle and starts invalidation tracking. After a migration it checks
 * that user_device still has the expected shape. The DAO is made once and shared, and
 * clearAllTables empties the table inside a transaction before compacting the file. Beyond the
 * DAO's own type converters, none are declared, and there are no automatic migrations.
 */
package com.ixreria.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What Room.databaseBuilder loads for ManagerDatabase: schema version 1 with the user_device table
 * of UserDevice, and ManagerModelDAO_Impl as its DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ManagerDatabase_Impl extends ManagerDatabase {
  // Volatile, so the double-checked locking in managerModelDao hands a fully built DAO to other
  // threads.
  private volatile ManagerModelDAO _managerModelDAO;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate declares schema version 1, and the hash passed after it must equal the one
    // written by createAllTables, or Room rejects the existing file as a different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // user_id is the only primary key, so each user keeps at most one device_id row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_device` (`user_id` TEXT NOT NULL, `device_id` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b40135564eb2a377b4d9a2ca93ba820e')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only user_device is dropped; the registered callbacks then learn that a destructive
        // migration happened.
        db.execSQL("DROP TABLE IF EXISTS `user_device`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The handle is stored and the invalidation tracker set up before any callback's onOpen
        // runs, so callbacks can already run queries that are tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The expected shape has user_id as TEXT NOT NULL at primary-key position 1, and device_id
        // as TEXT NOT NULL at position 0, outside the key. It has no foreign keys and no indices.
        // Any difference, such as a nullable device_id or an extra column, fails validation with
        // both table descriptions in the message.
        final HashMap<String, TableInfo.Column> _columnsUserDevice = new HashMap<String, TableInfo.Column>(2);
        _columnsUserDevice.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDevice.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDevice = new TableInfo("user_device", _columnsUserDevice, _foreignKeysUserDevice, _indicesUserDevice);
        final TableInfo _existingUserDevice = TableInfo.read(db, "user_device");
        if (!_infoUserDevice.equals(_existingUserDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "user_device(com.ixreria.model.UserDevice).\n"
                  + " Expected:\n" + _infoUserDevice + "\n"
                  + " Found:\n" + _existingUserDevice);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b40135564eb2a377b4d9a2ca93ba820e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // user_device is the only table observed, so LiveData or Flow queries are refreshed only by
    // writes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_device");
  }

  @Override
  public void clearAllTables() {
    // Blocking disk work, so a call from the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_device`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends and moves the write-ahead log into the main
      // file. VACUUM cannot run inside a transaction, so it is skipped while an outer one is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ManagerModelDAO.class, ManagerModelDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ManagerModelDAO managerModelDao() {
    // Fast path without the lock once the DAO exists.
    if (_managerModelDAO != null) {
      return _managerModelDAO;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads racing past the first check still get the
        // same instance.
        if(_managerModelDAO == null) {
          _managerModelDAO = new ManagerModelDAO_Impl(this);
        }
        return _managerModelDAO;
      }
    }
  }
}
