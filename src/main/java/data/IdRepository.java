/*
 * Reads the captured codes through the shared database's UsedQRCodeDao; getIds returns each
 * non-null code once, in no guaranteed order.
 */
package data;

import android.app.Application;

import com.calvitia.andoind.scan_n_track.db.SNTDatabase;

import java.util.List;

/**
 * The codes captured so far, offered as suggestions under the code field.
 */
public class IdRepository {
    private final UsedQRCodeDao dao;

    public IdRepository(Application application) {
        dao = SNTDatabase.getInstance(application).usedQRCodeDao();
    }

    public List<String> getIds() {
        return dao.getCodes();
    }
}
