/*
 * Extends ZXing's DetectorResult with one boolean and two ints, all fixed at construction. c()
 * returns firstCount, d() returns secondCount and e() returns the flag, so accessor names do not
 * match the field names.
 */
package m2;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

public final class a_2 extends DetectorResult {
    private final boolean c;
    private final int d;
    private final int e;

    public a_2(BitMatrix bits, ResultPoint[] points, boolean flag, int firstCount, int secondCount) {
        super(bits, points);
        this.c = flag;
        this.d = firstCount;
        this.e = secondCount;
    }

    public int c() {
        return this.d;
    }

    public int d() {
        return this.e;
    }

    public boolean e() {
        return this.c;
    }
}
