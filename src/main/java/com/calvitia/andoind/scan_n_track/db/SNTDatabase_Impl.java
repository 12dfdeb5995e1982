package com.calvitia.andoind.scan_n_track.db;

import j0.l0_2;
import j0.o_2;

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

import n0.p_2;
import n0.q_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SNTDatabase_Impl extends SNTDatabase {
  private volatile QRDataDao _qRDataDao;

  private volatile UsedQRCodeDao _usedQRCodeDao;

  // Builds the SQLite open helper for schema version 5. The create, drop and validation steps
  // below must all describe the same two tables.
  @Override
  protected q_2 h(j0.f_2 config) {
    final l0_2 _openCallback = new l0_2(config, new l0_2.b_2(5) {
      @Override
      public void a(p_2 _db) {
        // These layouts must match the expected columns checked further down, column for column,
        // in name, type and nullability.
        _db.j("CREATE TABLE IF NOT EXISTS `QRData` (`pkId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `sntId` TEXT, `qrMessage` TEXT, `lattitude` TEXT, `longitude` TEXT, `fieldType` INTEGER, `skipScanningCompletionScreen` INTEGER, `formTitle` TEXT)");
        _db.j("CREATE TABLE IF NOT EXISTS `UsedQRCode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT)");
        _db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed at the end of the l0_2 constructor below.
        // Change the two together whenever a table changes.
        _db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e28100fca02ed4a8054168dd33945831')");
      }

      @Override
      public void b(p_2 _db) {
        // Both tables are dropped before the registered callbacks are told, so those callbacks run
        // after the tables are gone.
        _db.j("DROP TABLE IF EXISTS `QRData`");
        _db.j("DROP TABLE IF EXISTS `UsedQRCode`");
        if (h_3 != null) {
          for (int _i = 0, _size = h_3.size(); _i < _size; _i++) {
            h_3.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(p_2 _db) {
        if (h_3 != null) {
          for (int _i = 0, _size = h_3.size(); _i < _size; _i++) {
            h_3.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(p_2 _db) {
        // Stores the connection before u and the callbacks run.
        SNTDatabase_Impl.this.a = _db;
        u(_db);
        if (h_3 != null) {
          for (int _i = 0, _size = h_3.size(); _i < _size; _i++) {
            h_3.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(p_2 _db) {
      }

      @Override
      public void f(p_2 _db) {
        l0.b_2.a(_db);
      }

      @Override
      public l0_2.c_2 g(p_2 _db) {
        // Expected QRData layout. Only pkId is NOT NULL and part of the key. Any difference from
        // the real table yields a failed result whose message shows both layouts.
        final HashMap<String, l0.d_2.a_2> _columnsQRData = new HashMap<String, l0.d_2.a_2>(9);
        _columnsQRData.put("pkId", new l0.d_2.a_2("pkId", "INTEGER", true, 1, null, 1));
        _columnsQRData.put("id", new l0.d_2.a_2("id", "TEXT", false, 0, null, 1));
        _columnsQRData.put("sntId", new l0.d_2.a_2("sntId", "TEXT", false, 0, null, 1));
        _columnsQRData.put("qrMessage", new l0.d_2.a_2("qrMessage", "TEXT", false, 0, null, 1));
        _columnsQRData.put("lattitude", new l0.d_2.a_2("lattitude", "TEXT", false, 0, null, 1));
        _columnsQRData.put("longitude", new l0.d_2.a_2("longitude", "TEXT", false, 0, null, 1));
        _columnsQRData.put("fieldType", new l0.d_2.a_2("fieldType", "INTEGER", false, 0, null, 1));
        _columnsQRData.put("skipScanningCompletionScreen", new l0.d_2.a_2("skipScanningCompletionScreen", "INTEGER", false, 0, null, 1));
        _columnsQRData.put("formTitle", new l0.d_2.a_2("formTitle", "TEXT", false, 0, null, 1));
        final HashSet<l0.d_2.c_2> _foreignKeysQRData = new HashSet<l0.d_2.c_2>(0);
        final HashSet<l0.d_2.e_2> _indicesQRData = new HashSet<l0.d_2.e_2>(0);
        final l0.d_2 _infoQRData = new l0.d_2("QRData", _columnsQRData, _foreignKeysQRData, _indicesQRData);
        final l0.d_2 _existingQRData = l0.d_2.a(_db, "QRData");
        // Checking stops at the first table that differs, so UsedQRCode is compared only once
        // QRData matches.
        if (! _infoQRData.equals(_existingQRData)) {
          return new l0_2.c_2(false, "QRData(com.calvitia.andoind.scan_n_track.db.QRData).\n"
                  + " Expected:\n" + _infoQRData + "\n"
                  + " Found:\n" + _existingQRData);
        }
        final HashMap<String, l0.d_2.a_2> _columnsUsedQRCode = new HashMap<String, l0.d_2.a_2>(2);
        // Only id is NOT NULL. code may hold NULL, as in the CREATE statement above.
        _columnsUsedQRCode.put("id", new l0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsUsedQRCode.put("code", new l0.d_2.a_2("code", "TEXT", false, 0, null, 1));
        final HashSet<l0.d_2.c_2> _foreignKeysUsedQRCode = new HashSet<l0.d_2.c_2>(0);
        final HashSet<l0.d_2.e_2> _indicesUsedQRCode = new HashSet<l0.d_2.e_2>(0);
        final l0.d_2 _infoUsedQRCode = new l0.d_2("UsedQRCode", _columnsUsedQRCode, _foreignKeysUsedQRCode, _indicesUsedQRCode);
        final l0.d_2 _existingUsedQRCode = l0.d_2.a(_db, "UsedQRCode");
        if (! _infoUsedQRCode.equals(_existingUsedQRCode)) {
          return new l0_2.c_2(false, "UsedQRCode(com.calvitia.andoind.scan_n_track.db.UsedQRCode).\n"
                  + " Expected:\n" + _infoUsedQRCode + "\n"
                  + " Found:\n" + _existingUsedQRCode);
        }
        return new l0_2.c_2(true, null);
      }
    }, "e28100fca02ed4a8054168dd33945831", "04f114978a12374bfd3f935ce599b076");
    final q_2.b_2 _sqliteConfig = q_2.b_2.a(config.a)
            .c(config.b)
            .b(_openCallback)
            .a();
    final q_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected o_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names the two tables this database tracks. Keep it in step with the CREATE statements.
    return new o_2(this, _shadowTablesMap, _viewTables, "QRData","UsedQRCode");
  }

  @Override
  public List<k0.a_2> j(Map<Class<Object>, Object> _autoMigrationSpecsMap) {
    // The map argument is not read, and the list is always empty.
    return Arrays.asList(new k0.a_2[0]);
  }

  @Override
  public Set<Class<Object>> o() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(QRDataDao.class, QRDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UsedQRCodeDao.class, UsedQRCodeDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public QRDataDao qrDataDao() {
    // Double-checked creation. The volatile field lets the unlocked read see only a fully built
    // DAO. The lock makes racing threads share a single instance.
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
