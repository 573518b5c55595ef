/*
 * Exposes the app's SQLite database to content resolvers as a ContentProvider, with each Contract
 * constant describing one table's name, URI, match codes, column names and MIME types. A static
 * UriMatcher registers the all-rows and single-row paths, which getType and checkUri map back to a
 * contract. Query, insert, update, delete and bulkInsert take the table name from the first path
 * segment, add a rowid filter when a second segment is present, work through the DBHelper made in
 * onCreate, and notify observers of the URI so watching cursors can reload.
 */
package net.jalnedor.www.gameband.dao;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.jalnedor.www.gameband.util.LogUtils;

public class DBProvider extends ContentProvider {

    private static final String SQLITE_FILENAME = "gameband.sqlite";

    private static final String AUTHORITY = "net.jalnedor.www.gameband.dao.DBProvider";

    /**
     * Each constant derives its table name, URI and codes from its own name and ordinal, so a new
     * table needs a new constant plus its own matcher entries in the static block.
     */
    public enum Contract {

        ARTICLE("article_id", "title", "short_title", "content", "short_content", "user_id", "user_icon",
                "user_nickname", "game_id", "event_id", "event_tag", "status", "players", "page_view",
                "like_nums", "i_can_nums", "question_nums", "web_url", "twitter_share_content", "line_share_content",
                "created_at", "updated_at");

        public final String tableName;

        private final int allCode;

        private final int byIdCode;

        public final Uri contentUri;

        public final List<String> columns;

        public final String mimeTypeForOne;

        public final String mimeTypeForMany;

        Contract(String... columns) {
            this.tableName = name().toLowerCase(Locale.US);
            // Codes are ten apart per ordinal: ARTICLE (ordinal 0) gets 0 for all rows and 1 for
            // one row, and a next constant would get 10 and 11; none can equal
            // UriMatcher.NO_MATCH, which is -1.
            this.allCode = 10 * this.ordinal();
            this.byIdCode = (10 * this.ordinal()) + 1;
            this.contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + this.tableName);
            this.columns = Collections.unmodifiableList(Arrays.asList(columns));
            this.mimeTypeForOne = "vnd.android.cursor.item/vnd.kojion." + tableName;
            this.mimeTypeForMany = "vnd.android.cursor.dir/vnd.kojion." + tableName;
        }
    }

    private static final String TAG = DBProvider.class.getSimpleName();

    private DBHelper mDBHelper;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Without these registrations match() returns NO_MATCH and getType and checkUri reject the
        // URI; "#" accepts only a numeric last segment such as article/5.
        sUriMatcher.addURI(AUTHORITY, Contract.ARTICLE.tableName, Contract.ARTICLE.allCode);
        sUriMatcher.addURI(AUTHORITY, Contract.ARTICLE.tableName + "/#", Contract.ARTICLE.byIdCode);
    }

    @Override
    public boolean onCreate() {

        // The app's version code becomes the database version handed to DBHelper; if the package
        // lookup fails, false is returned and no helper is created.
        final int version;
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        LogUtils.i(TAG, "version: " + version);

        mDBHelper = new DBHelper(getContext(), SQLITE_FILENAME, null, version);
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // An optional limit query parameter is passed straight through as the LIMIT clause; when
        // absent it is null and no limit applies.
        String limit = uri.getQueryParameter("limit");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The first segment names the table; a second one, as in .../article/5, is a row id.
        String tableName = uri.getPathSegments().get(0);
        if (uri.getPathSegments().size() > 1) {
            // The id filter is ANDed onto any caller selection and its argument appended last:
            // .../article/5 with "status=?" and ["1"] becomes "(status=?) AND (rowid=?)" with
            // ["1", "5"].
            selection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        qb.setTables(tableName);
        // Only the parameter's presence is tested, so any value, even an empty one, turns on
        // SELECT DISTINCT.
        if (uri.getQueryParameter("distinct") != null) {
            qb.setDistinct(true);
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor c = qb.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The where clause
                selectionArgs, // The values for the where clause
                null,          // don't group the rows
                null,          // don't filter by row groups
                sortOrder,
                limit
        );
        // SQLiteCursor は、セットされたcontentProviderにnotifyChangeを送るワケではないのでセットし直す
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // An unmatched URI gives NO_MATCH, which equals no contract code, so it falls through to
        // the exception.
        final int code = sUriMatcher.match(uri);

        for (Contract contract : Contract.values()) {
            if(code == contract.allCode) return contract.mimeTypeForMany;
            if(code == contract.byIdCode) return contract.mimeTypeForOne;
        }
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        checkUri(uri);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String tableName = uri.getPathSegments().get(0);

        long rowId = db.insert(tableName, null, contentValues);
        // A failed insert (-1) made no row: nothing is notified and null is returned.
        if (rowId < 0) return null;
        // The new row's URI is the given URI plus the rowid, e.g. .../article with row 42 gives
        // .../article/42, and observers of that URI are notified.
        Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(insertedUri, null);
        return insertedUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String tableName = uri.getPathSegments().get(0);
        if (uri.getPathSegments().size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }

        int deleteCount = db.delete(tableName, selection, selectionArgs);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        checkUri(uri);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String tableName = uri.getPathSegments().get(0);
        if (uri.getPathSegments().size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }

        int updatedCount = db.update(tableName, contentValues, selection, selectionArgs);
        // As in delete, the change is announced even when zero rows matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedCount;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] cvArray) {
        int insertCount = 0;
        // An empty array returns 0 before checkUri, so it neither validates the URI nor opens the
        // database.
        if(cvArray.length == 0) return insertCount;

        checkUri(uri);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String tableName = uri.getPathSegments().get(0);
        try {
            // The whole batch is one transaction. An exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row in the batch, and no row is counted.
            db.beginTransaction();
            for (ContentValues cv : cvArray) {
                // CONFLICT_REPLACE makes a row that collides on a unique key replace the existing
                // row instead of failing, so sending the same records again overwrites them.
                final long rowId = db.insertWithOnConflict(
                        tableName,
                        null,
                        cv,
                        SQLiteDatabase.CONFLICT_REPLACE
                );
                // Only a positive rowid counts as inserted; -1 means the row was not written.
                if (rowId > 0) {
                    insertCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            insertCount = 0;
        } finally {
            db.endTransaction();
        }
        // Observers hear of the batch only when at least one row was counted, so a rolled-back
        // batch stays silent.
        if (insertCount > 0) getContext().getContentResolver().notifyChange(uri, null);
        return insertCount;
    }

    private void checkUri(Uri uri) {
        // Passes when the code equals either the all-rows or the single-row code of some contract,
        // and throws IllegalArgumentException otherwise.
        final int code = sUriMatcher.match(uri);
        for (Contract contract : Contract.values()) {
            if(code == contract.allCode ||
                    code == contract.byIdCode) return;
        }
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

}
