/*
 * Writes the two @State int fields of SelectCommentFragment into a Bundle and reads them back
 * through icepick's Injector.Helper, with keys prefixed by this class's name. A null Bundle makes
 * restore do nothing. save calls the parent first, while restore calls it last.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SelectCommentFragment$$Icepick<T extends net.jalnedor.www.gameband.ui.fragment.SelectCommentFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.SelectCommentFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mSelectedCommentSetting = H.getInt(state, "mSelectedCommentSetting");
    target.mCommentSetting = H.getInt(state, "mCommentSetting");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedCommentSetting", target.mSelectedCommentSetting);
    H.putInt(state, "mCommentSetting", target.mCommentSetting);
  }

}
