/*
 * Concrete Room database behind SNTDatabase: it creates the QRData and UsedQRCode tables at schema
 * version 5 and checks on each open that their layout on disk matches what the DAOs expect. Room
 * calls createOpenHelper with the builder's configuration, and the delegate passed to
 * RoomOpenHelper then receives the create, open, migrate and validate steps. The invalidation
 * tracker watches the same two tables so observers learn of writes. One DAO object of each kind is
 * built lazily per database instance and reused.
 */
package com.calvitia.andoind.scan_n_track.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import data.QRDataDao;
import data.QRDataDao_Impl;
import data.UsedQRCodeDao;
import data.UsedQRCodeDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SNTDatabase_Impl extends SNTDatabase {
  // Volatile so that the unlocked first check in qrDataDao sees a reference another thread has
  // already fully set.
  private volatile QRDataDao _qRDataDao;

  private volatile UsedQRCodeDao _usedQRCodeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 5 is the number the stored database is compared with to decide whether to create it,
    // migrate it or reset it.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // createAllTables runs only for a new, empty database, creating both entity tables plus
        // Room's master table that records the schema hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QRData` (`pkId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `sntId` TEXT, `qrMessage` TEXT, `lattitude` TEXT, `longitude` TEXT, `fieldType` INTEGER, `skipScanningCompletionScreen` INTEGER, `formTitle` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UsedQRCode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first of the two hashes given to the RoomOpenHelper below.
        // Change the two together whenever a table changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e28100fca02ed4a8054168dd33945831')");
      }

      // Used when Room falls back to a destructive reset, after which createAllTables builds the
      // tables again; each registered callback is told through onDestructiveMigration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `QRData`");
        _db.execSQL("DROP TABLE IF EXISTS `UsedQRCode`");
        // The callback list is null when the builder was given no callbacks, so every loop here
        // checks first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection before internalInitInvalidationTracker and the callbacks run.
        SNTDatabase_Impl.this.mDatabase = _db;
        // Prepares the invalidation tracker on this connection so later writes to QRData and
        // UsedQRCode can be reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Drops any full-text-search sync triggers that a migration may have left behind.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // For each table it builds the expected columns, foreign keys and indices, reads the live
      // layout with TableInfo.read and compares the two; on the first mismatch it returns false
      // with an Expected/Found text, and Room then refuses to open the database.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsQRData = new HashMap<String, TableInfo.Column>(9);
        // Arguments are name, type, NOT NULL, primary-key position, default and origin; true with
        // position 1 marks pkId as the NOT NULL, first key column, while every other column here
        // is nullable with no default.
        _columnsQRData.put("pkId", new TableInfo.Column("pkId", "INTEGER", true, 1, null, 1));
        _columnsQRData.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsQRData.put("sntId", new TableInfo.Column("sntId", "TEXT", false, 0, null, 1));
        _columnsQRData.put("qrMessage", new TableInfo.Column("qrMessage", "TEXT", false, 0, null, 1));
        _columnsQRData.put("lattitude", new TableInfo.Column("lattitude", "TEXT", false, 0, null, 1));
        _columnsQRData.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, 1));
        _columnsQRData.put("fieldType", new TableInfo.Column("fieldType", "INTEGER", false, 0, null, 1));
        _columnsQRData.put("skipScanningCompletionScreen", new TableInfo.Column("skipScanningCompletionScreen", "INTEGER", false, 0, null, 1));
        _columnsQRData.put("formTitle", new TableInfo.Column("formTitle", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQRData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQRData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQRData = new TableInfo("QRData", _columnsQRData, _foreignKeysQRData, _indicesQRData);
        final TableInfo _existingQRData = TableInfo.read(_db, "QRData");
        // TableInfo equality covers columns, foreign keys and indices together, so a changed type,
        // nullability or key position on any column fails the check.
        if (! _infoQRData.equals(_existingQRData)) {
          return new RoomOpenHelper.ValidationResult(false, "QRData(com.calvitia.andoind.scan_n_track.db.QRData).\n"
                  + " Expected:\n" + _infoQRData + "\n"
                  + " Found:\n" + _existingQRData);
        }
        final HashMap<String, TableInfo.Column> _columnsUsedQRCode = new HashMap<String, TableInfo.Column>(2);
        // UsedQRCode must have id as a NOT NULL primary key and code as a nullable TEXT column.
        _columnsUsedQRCode.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUsedQRCode.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsedQRCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsedQRCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsedQRCode = new TableInfo("UsedQRCode", _columnsUsedQRCode, _foreignKeysUsedQRCode, _indicesUsedQRCode);
        final TableInfo _existingUsedQRCode = TableInfo.read(_db, "UsedQRCode");
        if (! _infoUsedQRCode.equals(_existingUsedQRCode)) {
          return new RoomOpenHelper.ValidationResult(false, "UsedQRCode(com.calvitia.andoind.scan_n_track.db.UsedQRCode).\n"
                  + " Expected:\n" + _infoUsedQRCode + "\n"
                  + " Found:\n" + _existingUsedQRCode);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e28100fca02ed4a8054168dd33945831", "04f114978a12374bfd3f935ce599b076");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Returns at once when main-thread queries are allowed, as SNTDatabase's builder sets;
    // otherwise it throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, if one fails,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `QRData`");
      _db.execSQL("DELETE FROM `UsedQRCode`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached, and rolls back
      // otherwise.
      super.endTransaction();
      // A full WAL checkpoint writes logged pages back into the main file so the VACUUM below can
      // shrink it; the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no full-text-search shadow tables or views, both maps stay empty and only the two named
    // tables are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "QRData","UsedQRCode");
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> _autoMigrationSpecsMap) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converter classes it needs so Room can check that they were
    // supplied to the builder.
    _typeConvertersMap.put(QRDataDao.class, QRDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UsedQRCodeDao.class, UsedQRCodeDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public QRDataDao qrDataDao() {
    // After the first build this path returns without locking; the second null check inside
    // synchronized keeps two threads that both saw null from building two DAO objects.
    if (_qRDataDao != null) {
      return _qRDataDao;
    } else {
      synchronized(this) {
        if(_qRDataDao == null) {
          _qRDataDao = new QRDataDao_Impl(this);
        }
        return _qRDataDao;
      }
    }
  }

  @Override
  public UsedQRCodeDao usedQRCodeDao() {
    // Same double-checked pattern as qrDataDao, also locking on this database object.
    if (_usedQRCodeDao != null) {
      return _usedQRCodeDao;
    } else {
      synchronized(this) {
        if(_usedQRCodeDao == null) {
          _usedQRCodeDao = new UsedQRCodeDao_Impl(this);
        }
        return _usedQRCodeDao;
      }
    }
  }
}
