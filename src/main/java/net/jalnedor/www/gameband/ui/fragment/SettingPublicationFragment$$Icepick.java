/*
 * Copies the fragment's mEditData into a saved-state Bundle and back out under the key
 * "mEditData", through a helper built with this class's name, and chains to the parent injector so
 * that inherited state is handled too.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SettingPublicationFragment$$Icepick<T extends net.jalnedor.www.gameband.ui.fragment.SettingPublicationFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.SettingPublicationFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is nothing to restore, so mEditData keeps its current value.
    if (state == null) {
      return;
    }
    target.mEditData = H.getParcelable(state, "mEditData");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mEditData", target.mEditData);
  }

}
