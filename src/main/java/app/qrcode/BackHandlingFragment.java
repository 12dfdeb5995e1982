package app.qrcode;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BackHandlingFragment extends Fragment {
    /**
     * Returns true at the first visible child that is a BackHandlingFragment and consumes the
     * press. Later children are not asked.
     */
    public static boolean hasBackHandlingChild(FragmentManager fragmentManager) {
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (!(fragment == null || !fragment.isVisible() || !(fragment instanceof BackHandlingFragment) || !((BackHandlingFragment) fragment).handleBackPress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Children get the press first. Otherwise popBackStack() runs only when isAdded() holds and
     * getBackStackEntryCount() is positive.
     */
    protected boolean handleBackPress() {
        FragmentManager manager = getChildFragmentManager();
        if (hasBackHandlingChild(manager)) {
            return true;
        }
        if (!isAdded() || manager.getBackStackEntryCount() <= 0) {
            return false;
        }
        manager.popBackStack();
        return true;
    }
}
