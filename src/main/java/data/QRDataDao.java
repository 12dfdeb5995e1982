/*
 * Implemented by QRDataDao_Impl; delete matches rows by pkId only.
 */
package data;

import java.util.List;

/**
 * Check-ins kept in QRData while the device is offline.
 */
public interface QRDataDao {
    void insert(QrItem item);

    List<QrItem> getAll();

    void delete(QrItem item);
}
