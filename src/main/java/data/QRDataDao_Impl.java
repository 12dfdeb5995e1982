/*
 * Maps QrItem to the QRData table with Room's helper classes. Each insert or delete runs in its
 * own transaction, and getAll reads every row back into a new QrItem. The nine columns are bound
 * by position on insert and read by name on load, so both lists must change together. inputFields
 * has no column, so items read back always have an empty field list.
 */
package data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QRDataDao_Impl implements QRDataDao {
  // Database handle shared by all three operations.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QrItem> __insertionAdapterOfQrItem;

  private final EntityDeletionOrUpdateAdapter<QrItem> __deletionAdapterOfQrItem;

  public QRDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQrItem = new EntityInsertionAdapter<QrItem>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a pkId of 0, the value a freshly built QrItem holds, into NULL so the
        // database assigns the key. Any other pkId is inserted as given, and a clash aborts with
        // an exception.
        return "INSERT OR ABORT INTO `QRData` (`pkId`,`id`,`sntId`,`qrMessage`,`lattitude`,`longitude`,`fieldType`,`skipScanningCompletionScreen`,`formTitle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QrItem value) {
        // Positions follow the column list above: fieldType takes getInputType,
        // skipScanningCompletionScreen takes getAllowMultipleScan and formTitle takes getMessage.
        stmt.bindLong(1, value.getPkId());
        bindText(stmt, 2, value.getQrCodeId());
        bindText(stmt, 3, value.getSntId());
        bindText(stmt, 4, value.getReturnMessage());
        bindText(stmt, 5, value.getLatitude());
        bindText(stmt, 6, value.getLongitude());
        bindInteger(stmt, 7, value.getInputType());
        bindInteger(stmt, 8, value.getAllowMultipleScan());
        bindText(stmt, 9, value.getMessage());
      }
    };
    this.__deletionAdapterOfQrItem = new EntityDeletionOrUpdateAdapter<QrItem>(__db) {
      @Override
      public String createQuery() {
        // Only pkId identifies a row, so an item whose pkId matches no row deletes nothing and
        // raises no error.
        return "DELETE FROM `QRData` WHERE `pkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QrItem value) {
        stmt.bindLong(1, value.getPkId());
      }
    };
  }

  // Null strings become SQL NULL, since binding a null string directly is rejected.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // The same for the nullable Integer fields, where unboxing null would throw.
  private static void bindInteger(SupportSQLiteStatement stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  @Override
  public void insert(final QrItem item) {
    // Room rejects this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQrItem.insert(item);
      // Without this mark, endTransaction rolls the insert back. An exception skips the mark, so a
      // failed insert leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final QrItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfQrItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QrItem> getAll() {
    final String _sql = "SELECT * FROM QRData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so their order in the table does not matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "pkId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSntId = CursorUtil.getColumnIndexOrThrow(_cursor, "sntId");
      final int _cursorIndexOfQrMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "qrMessage");
      final int _cursorIndexOfLattitude = CursorUtil.getColumnIndexOrThrow(_cursor, "lattitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfFieldType = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldType");
      final int _cursorIndexOfSkip = CursorUtil.getColumnIndexOrThrow(_cursor, "skipScanningCompletionScreen");
      final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<QrItem> _result = new ArrayList<QrItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The constructor takes id, sntId and qrMessage as qrCodeId, sntId and returnMessage; the
        // other columns are set below.
        final QrItem _item = new QrItem(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfSntId), _cursor.getString(_cursorIndexOfQrMessage));
        _item.setPkId(_cursor.getInt(_cursorIndexOfPkId));
        _item.setLatitude(_cursor.getString(_cursorIndexOfLattitude));
        _item.setLongitude(_cursor.getString(_cursorIndexOfLongitude));
        // isNull is checked first because getInt reads NULL as 0, which would lose the difference
        // between unset and 0.
        _item.setShowInputAsButton(_cursor.isNull(_cursorIndexOfFieldType) ? null : _cursor.getInt(_cursorIndexOfFieldType));
        _item.setAllowMultipleScan(_cursor.isNull(_cursorIndexOfSkip) ? null : _cursor.getInt(_cursorIndexOfSkip));
        _item.setFormTitle(_cursor.getString(_cursorIndexOfFormTitle));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed for these columns.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
