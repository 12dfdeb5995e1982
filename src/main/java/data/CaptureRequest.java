/*
 * Immutable wrapper passed to QRCapture.capture, which inserts its code into UsedQRCode.
 */
package data;

/**
 * A code the visitor checked in with, to be remembered as a suggestion.
 */
public class CaptureRequest {
    private final String code;

    public CaptureRequest(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
