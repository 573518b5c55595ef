/*
 * Saves and restores the fragment's title and question id in a Bundle. save writes the parent's
 * state first, then the two strings, and restore reads them back. A null state returns early and
 * leaves the fields untouched.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// Gen. by Icepick.
@SuppressWarnings({ "unchecked", "UnnecessaryLocalVariable" })
public class QuestionDetailFragment$$Icepick<T extends net.jalnedor.www.gameband.ui.fragment.QuestionDetailFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  // Reads and writes the bundle entries under a key prefix built from this class name; no custom
  // bundlers are registered in the map.
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("net.jalnedor.www.gameband.ui.fragment.QuestionDetailFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mTitle = H.getString(state, "mTitle");
    target.mQuestionId = H.getString(state, "mQuestionId");
    // The own fields are assigned before the parent restores its part, the reverse of the order in
    // save.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mTitle", target.mTitle);
    H.putString(state, "mQuestionId", target.mQuestionId);
  }

}
