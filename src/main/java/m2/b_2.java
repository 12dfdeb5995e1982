/*
 * Decodes Aztec codes with ZXing's Detector and Decoder, trying once with detect(false) and again
 * with detect(true) only if the first attempt yields nothing. If both attempts fail, the first
 * attempt's error is thrown. On success, the points found are passed to any
 * NEED_RESULT_POINT_CALLBACK hint. The Result is then built with the AZTEC format and the current
 * time, plus byte segments and error-correction metadata when present. reset does nothing, because
 * no state is kept between calls.
 */
package m2;

import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

public final class b_2 implements Reader {
    public void reset() {
    }

    /**
     * Same as passing no hints, so no point callback is made.
     */
    public Result decode(BinaryBitmap source) {
        return decode(source, null);
    }

    public Result decode(BinaryBitmap source, Map<DecodeHintType, ?> map) {
        try {
            // getBlackMatrix can throw NotFoundException, which the outer catch rethrows
            // unchanged.
            Detector detector = new Detector(source.getBlackMatrix());
            // Declared here but used only as the index of the callback loop below.
            int i = 0;
            DecoderResult decoded = null;
            ResultPoint[] points = null;
            FormatException decodeFailure;
            NotFoundException readFailure;
            try {
                // lets the checked exceptions below be caught
                if (false) {
                    throw (NotFoundException) null;
                }
                if (false) {
                    throw (FormatException) null;
                }
                // ZXing's boolean is the mirror flag, so the first pass reads the symbol
                // unmirrored.
                AztecDetectorResult detection = detector.detect(false);
                points = detection.getPoints();
                decoded = new Decoder().decode(detection);
                // Both stay null when the first attempt succeeds.
                decodeFailure = null;
                readFailure = null;
            } catch (NotFoundException e) {
                readFailure = e;
                decodeFailure = null;
            } catch (FormatException e) {
                decodeFailure = e;
                readFailure = null;
            }
            // decoded is still null only when the first attempt threw.
            if (decoded == null) {
                // second attempt; a failure of the first attempt is reported before this one
                try {
                    if (false) {
                        throw (NotFoundException) null;
                    }
                    if (false) {
                        throw (FormatException) null;
                    }
                    // The retry reads the symbol mirrored.
                    AztecDetectorResult detection = detector.detect(true);
                    points = detection.getPoints();
                    decoded = new Decoder().decode(detection);
                } catch (NotFoundException | FormatException e) {
                    ReaderException retryFailure = e;
                    // Of the first attempt's errors, NotFoundException outranks FormatException.
                    // The retry's own error escapes only when neither was set.
                    if (readFailure != null) {
                        throw readFailure;
                    }
                    if (decodeFailure != null) {
                        throw decodeFailure;
                    }
                    throw retryFailure;
                }
            }
            // The callback receives each point from whichever attempt succeeded.
            if (map != null) {
                ResultPointCallback callback = (ResultPointCallback) map.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
                if (callback != null) {
                    int length = points.length;
                    for (; i < length; i++) {
                        callback.foundPossibleResultPoint(points[i]);
                    }
                }
            }
            // The timestamp is the current time when the Result is built.
            Result result = new Result(decoded.getText(), decoded.getRawBytes(), decoded.getNumBits(), points, BarcodeFormat.AZTEC, System.currentTimeMillis());
            List byteSegments = decoded.getByteSegments();
            if (byteSegments != null) {
                result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
            }
            String errorCorrectionLevel = decoded.getECLevel();
            // The error-correction level is attached only when the decoder reports one.
            if (errorCorrectionLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
            }
            return result;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves unwrapped, so callers see the original
            // NotFoundException, FormatException or runtime exception.
            throw rethrowUnchecked(thrown);
        }
    }

    // passes a checked exception on without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
