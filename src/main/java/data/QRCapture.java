/*
 * Writes codes through the same UsedQRCodeDao that IdRepository reads, so each capture shows up
 * among later suggestions.
 */
package data;

import android.app.Application;

import com.calvitia.andoind.scan_n_track.db.SNTDatabase;

/**
 * Stores each captured code in UsedQRCode.
 */
public class QRCapture {
    private final UsedQRCodeDao dao;

    public QRCapture(Application application) {
        dao = SNTDatabase.getInstance(application).usedQRCodeDao();
    }

    public void capture(CaptureRequest request) {
        dao.insert(request.getCode());
    }
}
