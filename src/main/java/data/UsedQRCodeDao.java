/*
 * Implemented by UsedQRCodeDao_Impl; getCodes returns each non-null code once.
 */
package data;

import java.util.List;

/**
 * Codes checked in with before, kept in UsedQRCode.
 */
public interface UsedQRCodeDao {
    void insert(String code);

    List<String> getCodes();
}
