/*
 * Copies the mEntryId and mEntryTitle fields of a QuestionListFragment into a Bundle and back,
 * keyed by the field names.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class QuestionListFragment$$Icepick<T extends QuestionListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.QuestionListFragment$$Icepick.", BUNDLERS);

  /**
   * A null bundle leaves both fields untouched; otherwise both fields are set before the
   * superclass restore runs.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mEntryId = (java.lang.String) H.getString(state, "mEntryId");
    target.mEntryTitle = (java.lang.String) H.getString(state, "mEntryTitle");
    super.restore(target, state);
  }

  /**
   * The superclass entries are written first, then the two strings.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mEntryId", target.mEntryId);
    H.putString(state, "mEntryTitle", target.mEntryTitle);
  }

}
