package m2;

import java.util.List;
import java.util.Map;

import l2.c_2;
import l2.e_2;
import l2.f_2;
import l2.j_2;
import l2.l_2;
import l2.m_2;
import l2.n_2;
import l2.o_2;
import l2.p_2;
import l2.q_2;

/**
 * Tries detection twice, first with a false argument and then with true, and tags the result as
 * AZTEC.
 */
public final class b_2 implements l_2 {
    public void reset() {
    }

    public n_2 a(c_2 source, Map<e_2, ?> map) {
        try {
            o2.a_2 detector = new o2.a_2(source.a());
            int i = 0;
            q2.e_2 decoded = null;
            p_2[] points = null;
            f_2 decodeFailure;
            j_2 readFailure;
            try {
                // lets the checked exceptions below be caught
                if (false) {
                    throw (j_2) null;
                }
                if (false) {
                    throw (f_2) null;
                }
                // If detection or decoding throws here, decoded stays null and the retry below
                // runs.
                a_2 detection = detector.a(false);
                points = detection.b();
                decoded = new n2.a_2().c(detection);
                decodeFailure = null;
                readFailure = null;
            } catch (j_2 e) {
                readFailure = e;
                decodeFailure = null;
            } catch (f_2 e) {
                decodeFailure = e;
                readFailure = null;
            }
            if (decoded == null) {
                // second attempt; a failure of the first attempt is reported before this one
                try {
                    if (false) {
                        throw (j_2) null;
                    }
                    if (false) {
                        throw (f_2) null;
                    }
                    a_2 detection = detector.a(true);
                    points = detection.b();
                    decoded = new n2.a_2().c(detection);
                } catch (j_2 | f_2 e) {
                    m_2 retryFailure = e;
                    // A j_2 from the first attempt outranks an f_2 from it. The retry's own error
                    // escapes only when neither was set.
                    if (readFailure != null) {
                        throw readFailure;
                    }
                    if (decodeFailure != null) {
                        throw decodeFailure;
                    }
                    throw retryFailure;
                }
            }
            // points is non-null here, because decoded is only set after points is assigned.
            // Points reach the callback in detection order.
            if (map != null) {
                q_2 callback = (q_2) map.get(e_2.NEED_RESULT_POINT_CALLBACK);
                if (callback != null) {
                    int length = points.length;
                    for (; i < length; i++) {
                        callback.a(points[i]);
                    }
                }
            }
            n_2 result = new n_2(decoded.h(), decoded.e(), decoded.c(), points, l2.a_2.AZTEC, System.currentTimeMillis());
            List byteSegments = decoded.a();
            // Both metadata entries are attached only when present, so consumers must treat either
            // key as possibly absent.
            if (byteSegments != null) {
                result.h(o_2.BYTE_SEGMENTS, byteSegments);
            }
            String errorCorrectionLevel = decoded.b();
            if (errorCorrectionLevel != null) {
                result.h(o_2.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
            }
            return result;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves unwrapped, so callers see the original j_2,
            // f_2 or runtime exception.
            throw rethrowUnchecked(thrown);
        }
    }

    // passes a checked exception on without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the original throwable is thrown. The return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
