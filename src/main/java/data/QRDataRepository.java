/*
 * Thin pass-through to the shared database's QRDataDao: insert stores a check-in, getAll lists
 * every stored one, and delete removes one by its pkId.
 */
package data;

import android.app.Application;

import com.calvitia.andoind.scan_n_track.db.SNTDatabase;

import java.util.List;

/**
 * Check-ins made offline, kept until they are uploaded.
 */
public class QRDataRepository {
    private final QRDataDao dao;

    public QRDataRepository(Application application) {
        dao = SNTDatabase.getInstance(application).qrDataDao();
    }

    public void insert(QrItem item) {
        dao.insert(item);
    }

    public List<QrItem> getAll() {
        return dao.getAll();
    }

    public void delete(QrItem item) {
        dao.delete(item);
    }
}
