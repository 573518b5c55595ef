/*
 * Stores the fragment's selected play style int in a Bundle on save and reads it back on restore,
 * around the parent injector's own save and restore.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SelectPlayStyleFragment$$Icepick<T extends SelectPlayStyleFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.SelectPlayStyleFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle skips restoring entirely, so the field keeps its current value.
    if (state == null) {
      return;
    }
    // The key must match the one written in save.
    target.mSelectedPlayStyle = H.getInt(state, "mSelectedPlayStyle");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedPlayStyle", target.mSelectedPlayStyle);
  }
}
