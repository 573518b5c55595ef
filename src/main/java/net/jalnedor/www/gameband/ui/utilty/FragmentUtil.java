/*
 * Finds the object a fragment reports to: its parent fragment if it has one, otherwise its
 * activity, cast to clazz.
 */
package net.jalnedor.www.gameband.ui.utilty;

import android.support.v4.app.Fragment;

public final class FragmentUtil {

    public static <T> T getListenerProvider(Fragment fragment, Class<T> clazz) {
        Object provider = fragment.getParentFragment();
        if (provider == null) {
            provider = fragment.getActivity();
        }
        // A parent fragment that does not implement clazz is rejected without trying the activity.
        // Having no host also throws.
        if (provider == null || !clazz.isInstance(provider)) {
            throw new IllegalStateException();
        }
        return clazz.cast(provider);
    }

    private FragmentUtil() {}
}
