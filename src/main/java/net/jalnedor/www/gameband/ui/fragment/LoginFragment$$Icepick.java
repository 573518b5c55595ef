/*
 * Copies LoginFragment's screen type and error message into a saved-state Bundle and back, through
 * a static helper whose key prefix is this class's name.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment$$Icepick<T extends net.jalnedor.www.gameband.ui.fragment.LoginFragment> extends Injector.Object<T> {
  private static final java.util.Map<String, Bundler<?>> BUNDLERS = new java.util.HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.LoginFragment$$Icepick.", BUNDLERS);

  /**
   * A null bundle means nothing was saved, so both fields keep their current values and the parent
   * injector is not called.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mScreenType = H.getInt(state, "mScreenType");;
    target.mErrorMessage = H.getString(state, "mErrorMessage");;
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mScreenType", target.mScreenType);;
    H.putString(state, "mErrorMessage", target.mErrorMessage);;
  }
}
