/*
 * Robolectric tests of ArticleDao through the ContentResolver. Each test builds its rows from the
 * server-shaped JSON that entry() parses. The tests cover insert and bulkInsert counts, the
 * newest-first listing, and single-article updates and deletes by article id and by row Uri. They
 * also cover the rebuild of an older cache table in which an article id could repeat.
 */
package net.jalnedor.www.gameband.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.util.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The article cache the Top list rests on, through the ContentResolver and the manifest's DBProvider. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDaoTest {
    /**
     * Each test counts rows from zero, relying on Robolectric to give every test a fresh
     * application and data directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void insertedRowsAreCountedAndListedNewestFirst() {
        Uri row = ArticleDao.insert(context, entry("1", "朝の記事", 0, "2017-01-01T09:00:00.000+09:00"));
        assertEquals(DBProvider.Contract.ARTICLE.contentUri, Uri.parse(row.toString().replaceFirst("/\\d+$", "")));
        assertEquals(2, ArticleDao.bulkInsert(context, Arrays.asList(
                entry("2", "夜の記事", 90, "2017-01-01T21:00:00.000+09:00"),
                entry("3", "昼の記事", 1, "2017-01-01T12:00:00.000+09:00"))));
        // An empty list stores nothing and returns 0 rather than failing.
        assertEquals(0, ArticleDao.bulkInsert(context, Collections.<Entry>emptyList()));

        assertEquals(3, ArticleDao.getCount(context));
        try (Cursor c = ArticleDao.getEntryList(context)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            // Article 2 (21:00) comes first, then article 3 (12:00), then article 1 (09:00).
            assertEquals("2", c.getString(c.getColumnIndex("article_id")));
            assertEquals("夜の記事", c.getString(c.getColumnIndex("short_title")));
            // These values come from entry(): the nested user and event objects and the numbers
            // are flattened into columns of the row.
            assertEquals("本文", c.getString(c.getColumnIndex("short_content")));
            assertEquals("かく人", c.getString(c.getColumnIndex("user_nickname")));
            assertEquals("大会", c.getString(c.getColumnIndex("event_tag")));
            assertEquals(90, c.getInt(c.getColumnIndex("status")));
            assertEquals(1000, c.getInt(c.getColumnIndex("players")));
            assertEquals(4, c.getInt(c.getColumnIndex("question_nums")));
            c.moveToNext();
            assertEquals("3", c.getString(c.getColumnIndex("article_id")));
            c.moveToNext();
            assertEquals("1", c.getString(c.getColumnIndex("article_id")));
        }
    }

    @Test
    public void updatesAndDeletesReachOnlyTheArticleWithThatId() {
        ArticleDao.bulkInsert(context, Arrays.asList(
                entry("1", "一つ目", 0, "2017-01-01T09:00:00.000+09:00"),
                entry("2", "二つ目", 0, "2017-01-02T09:00:00.000+09:00")));

        // updatePublication returns the number of rows changed, 1 here, and article 1 stays at
        // status 0.
        assertEquals(1, ArticleDao.updatePublication(context, "2", 1));
        assertEquals(1, ArticleDao.getPublicationSettingEntry(context, "2").getStatus());
        assertEquals(0, ArticleDao.getPublicationSettingEntry(context, "1").getStatus());
        // The content string is stored as entry() wrote it, "[]".
        assertEquals("[]", ArticleDao.getPublicationSettingEntry(context, "1").getContent());

        Entry edited = entry("1", "直した記事", 90, "2017-01-03T09:00:00.000+09:00");
        // updateEntry matches on the article id and replaces the title and status with the edited
        // values.
        assertEquals(1, ArticleDao.updateEntry(context, edited));
        try (Cursor c = ArticleDao.getEntryList(context)) {
            c.moveToFirst();
            assertEquals("直した記事", c.getString(c.getColumnIndex("short_title")));
            assertEquals(90, c.getInt(c.getColumnIndex("status")));
        }

        // A second delete of the same id finds no row and returns 0, and deleteAll then returns
        // the one row left.
        assertEquals(1, ArticleDao.delete(context, "1"));
        assertEquals(1, ArticleDao.getCount(context));
        // getPublicationSettingEntry returns null for an id with no stored row.
        assertNull(ArticleDao.getPublicationSettingEntry(context, "1"));
        assertEquals(0, ArticleDao.delete(context, "1"));
        assertEquals(1, ArticleDao.deleteAll(context));
        assertEquals(0, ArticleDao.getCount(context));
    }

    @Test
    public void aRowUriReachesOnlyThatRow() {
        Uri first = ArticleDao.insert(context, entry("1", "一つ目", 0, "2017-01-01T09:00:00.000+09:00"));
        ArticleDao.insert(context, entry("2", "二つ目", 0, "2017-01-02T09:00:00.000+09:00"));
        // Querying the row Uri that insert returned reaches only that row, not the whole table.
        try (Cursor c = context.getContentResolver().query(first, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        ContentValues values = new ContentValues();
        values.put("status", 1);
        assertEquals(1, context.getContentResolver().update(first, values, null, null));
        // The update through the first row's Uri left article 2 at status 0.
        assertEquals(0, ArticleDao.getPublicationSettingEntry(context, "2").getStatus());
        assertEquals(1, context.getContentResolver().delete(first, null, null));
        assertEquals(1, ArticleDao.getCount(context));
    }

    @Test
    public void bulkInsertKeepsOneRowAnArticleAndCountsOnlyWhatItStores() {
        // The cache of an install from before the article id was unique; this version rebuilds it.
        SQLiteDatabase old = context.openOrCreateDatabase("gameband.sqlite", 0, null);
        // Builds the old table with every contract column as plain text and no key on the article
        // id, then marks it as version 8 so the provider opens it as an older schema.
        old.execSQL("create table article (" + TextUtils.join(" text, ", DBProvider.Contract.ARTICLE.columns) + " text)");
        old.setVersion(8);
        old.close();
        List<Entry> page = Arrays.asList(
                entry("1", "一つ目", 0, "2017-01-01T09:00:00.000+09:00"),
                entry("2", "二つ目", 0, "2017-01-02T09:00:00.000+09:00"));
        assertEquals(2, ArticleDao.bulkInsert(context, page));
        // Storing the same page again still reports 2 but leaves 2 rows, because each article id
        // keeps a single row.
        assertEquals(2, ArticleDao.bulkInsert(context, page));
        assertEquals(2, ArticleDao.getCount(context));

        // A row that cannot be stored rolls the whole batch back.
        Entry noId = entry("3", "三つ目", 0, "2017-01-03T09:00:00.000+09:00");
        // Article 3 loses its id, so its row cannot be stored; article 4 in the same batch is
        // rolled back as well, and the count stays at 2.
        noId.setId(null);
        assertEquals(0, ArticleDao.bulkInsert(context, Arrays.asList(
                entry("4", "四つ目", 0, "2017-01-04T09:00:00.000+09:00"), noId)));
        assertEquals(2, ArticleDao.getCount(context));
    }

    /** An article as the server's JSON gives it. */
    private static Entry entry(String id, String title, int status, String updatedAt) {
        // Parses snake_case JSON through GsonProvider; the id and title are pasted in without
        // escaping, so they must not contain quotes or backslashes.
        return GsonProvider.get().fromJson("{\"id\":\"" + id + "\",\"title\":\"" + title
                + "\",\"short_title\":\"" + title + "\",\"content\":\"[]\",\"short_content\":\"本文\","
                + "\"status\":" + status + ",\"players\":1000,\"page_view\":7,\"question_nums\":4,"
                + "\"updated_at\":\"" + updatedAt + "\",\"created_at\":\"" + updatedAt + "\","
                + "\"user\":{\"id\":\"9\",\"nickname\":\"かく人\"},\"game\":{\"id\":\"1\"},"
                + "\"event\":{\"id\":\"5\",\"tag\":\"大会\"}}", Entry.class);
    }
}
