package app.qrcode;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m_2;

public class BackHandlingFragment extends Fragment {
    /**
     * Returns true at the first child that passes o0(), is a BackHandlingFragment and consumes the
     * press. Later children are not asked.
     */
    public static boolean hasBackHandlingChild(m_2 fragmentManager) {
        if (fragmentManager.r0() != null) {
            for (Fragment fragment : fragmentManager.r0()) {
                if (!(fragment == null || !fragment.o0() || !(fragment instanceof BackHandlingFragment) || !((BackHandlingFragment) fragment).handleBackPress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Children get the press first. Otherwise T0() runs only when Z() holds and l0() is positive.
     */
    protected boolean handleBackPress() {
        m_2 manager = w();
        if (hasBackHandlingChild(manager)) {
            return true;
        }
        if (!Z() || manager.l0() <= 0) {
            return false;
        }
        manager.T0();
        return true;
    }
}
