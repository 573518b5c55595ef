/*
 * Copies six ArticleFragment fields into a Bundle and back, so the fragment's article-editing
 * state survives being recreated. Each field goes under a string key named after it, through one
 * shared static helper built with a fixed prefix and a bundler map. save writes the parent type's
 * state first and then these fields. restore reads these fields first and then hands the Bundle to
 * the parent.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import net.jalnedor.www.gameband.data.ArticleEditData;

public class ArticleFragment$$Icepick<T extends ArticleFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.ArticleFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so every field keeps its current value and the parent
    // restore is skipped as well.
    if (state == null) {
      return;
    }
    target.mEntryId = H.getString(state, "mEntryId");
    target.mIsEditedArticle = H.getBoolean(state, "mIsEditedArticle");
    target.mAdditionImagePathList = H.getStringArrayList(state, "mAdditionImagePathList");
    // The stored value is cast back to ArticleEditData, so a value of another type under this key
    // fails here.
    target.mEditData = (ArticleEditData) H.getParcelable(state, "mEditData");
    target.mScrollToBottomAfterLoadMedia = H.getBoolean(state, "mScrollToBottomAfterLoadMedia");
    target.mFocusPosition = H.getInt(state, "mFocusPosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // The key strings must stay identical to the ones read in restore, or the value is lost when
    // the fragment is recreated.
    H.putString(state, "mEntryId", target.mEntryId);
    H.putBoolean(state, "mIsEditedArticle", target.mIsEditedArticle);
    H.putStringArrayList(state, "mAdditionImagePathList", target.mAdditionImagePathList);
    H.putParcelable(state, "mEditData", target.mEditData);
    H.putBoolean(state, "mScrollToBottomAfterLoadMedia", target.mScrollToBottomAfterLoadMedia);
    H.putInt(state, "mFocusPosition", target.mFocusPosition);
  }
}
