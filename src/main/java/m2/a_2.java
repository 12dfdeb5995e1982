package m2;

import l2.p_2;

import q2.g_2;

/**
 * Adds a flag and two counts to the bits and points passed to the superclass. All are fixed at
 * construction.
 */
public final class a_2 extends g_2 {
    private final boolean c;
    private final int d;
    private final int e;

    public a_2(q2.b_2 bits, p_2[] points, boolean flag, int firstCount, int secondCount) {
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
