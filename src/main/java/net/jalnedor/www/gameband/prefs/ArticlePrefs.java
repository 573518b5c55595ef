/*
 * Keeps per-entry publication settings and the ids of already posted entries in a private
 * SharedPreferences file. Statuses are stored as one JSON object string under status, keyed by
 * entry id, and the key -1 stands for an article that has no id yet. Posted ids are stored as a
 * JSON array string under posted_ids. Every method parses the stored string, reads or changes it,
 * and writes the whole string back with apply.
 */
package net.jalnedor.www.gameband.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.jalnedor.www.gameband.constant.APIConstant;

public class ArticlePrefs {
    private static final String PREFS_NAME = "article";
    private static final String KEY_STATUS = "status";
    private static final String KEY_POSTED_IDS = "posted_ids";
    private final SharedPreferences mPrefs;
    private final Gson mGson;
    private static final String BEFORE_POSTING_ENTRY_ID = "-1";

    public ArticlePrefs(Context context, Gson gson) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mGson = gson;
    }

    public void clearBeforePostingPublicationStatus() {
        JsonObject statusMap = statusMap(mPrefs, mGson);

        // Resets to public by writing that value rather than removing the key, so the getter
        // returns public in both cases.
        statusMap.addProperty(BEFORE_POSTING_ENTRY_ID, APIConstant.ARTICLE_STATUS_PUBLIC);

        mPrefs.edit().putString(KEY_STATUS, statusMap.toString()).apply();
    }

    public void setBeforePostingPublicationStatus(int status) {
        JsonObject statusMap = statusMap(mPrefs, mGson);

        statusMap.addProperty(BEFORE_POSTING_ENTRY_ID, status);

        mPrefs.edit().putString(KEY_STATUS, statusMap.toString()).apply();
    }

    public int beforePostingPublicationStatus() {
        final JsonObject statusMap = statusMap(mPrefs, mGson);

        JsonElement jsonElement = statusMap.get(BEFORE_POSTING_ENTRY_ID);

        // Public is the default status when nothing was stored.
        return jsonElement == null ? APIConstant.ARTICLE_STATUS_PUBLIC : jsonElement.getAsInt();
    }

    public void setDefaultPublicationStatus(@NonNull String entryId, int status) {
        final JsonObject statusMap = statusMap(mPrefs, mGson);

        statusMap.addProperty(entryId, status);

        mPrefs.edit().putString(KEY_STATUS, statusMap.toString()).apply();
    }

    public int defaultPublicationStatus(@NonNull String entryId) {
        final JsonObject statusMap = statusMap(mPrefs, mGson);

        JsonElement jsonElement = statusMap.get(entryId);

        // For example, after setDefaultPublicationStatus("42", 2) this returns 2 for "42", and
        // returns the public status for any id that was never set.
        return jsonElement == null ? APIConstant.ARTICLE_STATUS_PUBLIC : jsonElement.getAsInt();
    }

    // Statuses are stored as one JSON object keyed by entry id
    private static JsonObject statusMap(SharedPreferences prefs, Gson gson) {
        return gson.fromJson(prefs.getString(KEY_STATUS, "{}"), JsonObject.class);
    }

    public void addPostedEntryId(String entryId) {
        JsonArray postedIds = mGson.fromJson(mPrefs.getString(KEY_POSTED_IDS, "[]"), JsonArray.class);

        // Duplicates are not checked, so adding the same id twice stores it twice. This does not
        // change the result of hasPostedEntryId.
        postedIds.add(entryId);

        mPrefs.edit().putString(KEY_POSTED_IDS, postedIds.toString()).apply();
    }

    public boolean hasPostedEntryId(String entryId) {
        final JsonArray postedIds = mGson.fromJson(mPrefs.getString(KEY_POSTED_IDS, "[]"), JsonArray.class);

        // Scans the array in order, comparing each stored element as a string. It returns false
        // when nothing was ever posted, because the default is an empty array.
        return Stream.of(postedIds).anyMatch(value -> value.getAsString().equals(entryId));
    }
}
