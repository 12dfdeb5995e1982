/*
 * Exercises the data layer on the shared SNTDatabase instance: captured codes returning as unique
 * suggestions, offline items kept field by field until deleted, and Room's schema check when a
 * database file is reopened. The schema test opens its own file, check.db, and removes Room's
 * master table between opens so that each reopen validates the tables again. Each test closes and
 * clears the shared instance afterwards.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.calvitia.andoind.scan_n_track.db.SNTDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        SNTDatabase.getInstance(app).close();
        SNTDatabase.clearInstance();
    }

    @Test
    public void capturedCodesComeBackOnceAsSuggestions() {
        QRCapture capture = new QRCapture(app);
        capture.capture(new CaptureRequest("CAFE-1"));
        capture.capture(new CaptureRequest("CAFE-2"));
        // Capturing the same code twice still gives one suggestion.
        capture.capture(new CaptureRequest("CAFE-1"));
        List<String> ids = new IdRepository(app).getIds();
        assertEquals(2, ids.size());
        assertTrue(ids.containsAll(Arrays.asList("CAFE-1", "CAFE-2")));
    }

    @Test
    public void offlineItemComesBackWholeUntilDeleted() {
        QRDataRepository repository = new QRDataRepository(app);
        QrItem item = new QrItem("103", "CAFE-PLAIN", "Thanks");
        item.setLatitude("52.5");
        item.setLongitude("13.4");
        item.setFormTitle("Title");
        item.setAllowMultipleScan(1);
        repository.insert(item);
        repository.insert(new QrItem("104", "CAFE-MULTI", "Logged"));

        List<QrItem> stored = repository.getAll();
        assertEquals(2, stored.size());
        // Items come back in insertion order, with every field that was set before insert.
        QrItem back = stored.get(0);
        assertEquals("103", back.getQrCodeId());
        assertEquals("CAFE-PLAIN", back.getSntId());
        assertEquals("Thanks", back.getReturnMessage());
        assertEquals("52.5", back.getLatitude());
        assertEquals("13.4", back.getLongitude());
        // getMessage returns what setFormTitle stored.
        assertEquals("Title", back.getMessage());
        assertEquals(Integer.valueOf(1), back.getAllowMultipleScan());
        // A field never set comes back null.
        assertNull(back.getInputType());

        // Deleting the item read back removes exactly that row.
        repository.delete(back);
        assertEquals("104", repository.getAll().get(0).getQrCodeId());
        assertEquals(1, repository.getAll().size());
    }

    private SNTDatabase open() {
        // Main-thread queries are allowed because the test calls the DAO on the test thread.
        return Room.databaseBuilder(app, SNTDatabase.class, "check.db").allowMainThreadQueries().build();
    }

    /** Without Room's master table, an open validates the tables against SNTDatabase_Impl's schema. */
    private void dropMasterTableAnd(String... statements) {
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("check.db"), null);
        raw.execSQL("DROP TABLE room_master_table");
        for (String sql : statements) {
            raw.execSQL(sql);
        }
        raw.close();
    }

    @Test
    public void schemaPassesValidationOnReopenAndAForeignOneFails() {
        SNTDatabase first = open();
        first.usedQRCodeDao().insert("KEEP");
        first.close();
        // With no statements the tables stay as Room created them, so the reopen must validate and
        // keep the row.
        dropMasterTableAnd();
        SNTDatabase second = open();
        assertEquals(Arrays.asList("KEEP"), second.usedQRCodeDao().getCodes());
        second.close();

        // UsedQRCode is rebuilt with a layout of its own, id and code keyed on code, which the
        // schema check must reject.
        dropMasterTableAnd("DROP TABLE UsedQRCode", "CREATE TABLE UsedQRCode (id TEXT NOT NULL, code TEXT NOT NULL, PRIMARY KEY(code))");
        SNTDatabase third = open();
        try {
            // The failure comes on the first query, when Room actually opens the file and
            // validates it, as an IllegalStateException naming the table.
            third.usedQRCodeDao().getCodes();
            fail("a foreign UsedQRCode layout passed validation");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("UsedQRCode"));
        } finally {
            third.close();
        }
    }
}
