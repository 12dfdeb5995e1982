/*
 * Inserts codes into UsedQRCode and reads them back as distinct non-null strings. Every insert
 * reuses one prepared statement, which is acquired, bound, executed inside a transaction and then
 * released.
 */
package data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UsedQRCodeDao_Impl implements UsedQRCodeDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfInsert;

  public UsedQRCodeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // SharedSQLiteStatement compiles the insert once and hands the same statement to later calls.
    this.__preparedStmtOfInsert = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO UsedQRCode (code) VALUES (?)";
      }
    };
  }

  @Override
  public void insert(final String code) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsert.acquire();
    // A null code is stored as NULL, and getCodes filters it out.
    if (code == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, code);
    }
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so the next insert can reuse the statement.
      __preparedStmtOfInsert.release(_stmt);
    }
  }

  @Override
  public List<String> getCodes() {
    // DISTINCT drops repeated captures; with no ORDER BY, the order is up to SQLite.
    final String _sql = "SELECT DISTINCT code FROM UsedQRCode WHERE code IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Column 0 is code, the only column selected.
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
