/*
 * Copies the five @State fields of PostCommentFragment into a Bundle and back, each under its own
 * field name through the shared helper H. save writes the superclass's state before these fields,
 * and restore reads these fields before handing on to the superclass.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

// Generated code from Icepick. Do not modify!
public class PostCommentFragment$$Icepick<T extends PostCommentFragment> extends Injector.Object<T> {
  private static final java.util.Map<String, Bundler<?>> BUNDLERS = new java.util.HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.PostCommentFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle leaves every field as it was.
    if (state == null) {
      return;
    }
    target.mScreenType = H.getInt(state, "mScreenType");
    target.mQuestionId = H.getString(state, "mQuestionId");
    target.mCommentId = H.getString(state, "mCommentId");
    target.mNickName = H.getString(state, "mNickName");
    target.mContent = H.getString(state, "mContent");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mScreenType", target.mScreenType );
    H.putString(state, "mQuestionId", target.mQuestionId );
    H.putString(state, "mCommentId", target.mCommentId );
    H.putString(state, "mNickName", target.mNickName );
    H.putString(state, "mContent", target.mContent );
  }
}
