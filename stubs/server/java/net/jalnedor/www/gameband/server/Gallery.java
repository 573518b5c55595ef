// The host's media store (Robolectric has none): a provider under the "media" authority that keeps
// the images it is given in a table and answers the gallery's query as asked (columns, selection,
// order), so the app's picker finds photos that a test put on the device.
package net.jalnedor.www.gameband.server;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

public class Gallery extends ContentProvider {
  /** The application the provider was set up for; each test has its own. */
  private static android.content.Context registeredFor;

  private SQLiteDatabase db;

  /** Registers the file as an image of the given MIME type, modified at the given time (s). */
  public static void add(File file, String mimeType, long dateModified) {
    if (registeredFor != Host.context()) {
      Robolectric.setupContentProvider(Gallery.class, "media");
      registeredFor = Host.context();
    }
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DATA, file.getPath());
    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
    values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
    Host.context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data, mime_type, date_modified)");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
    return db.query("images", columns, selection, args, null, null, order);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return ContentUris.withAppendedId(uri, db.insert("images", null, values));
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  /**
   * Changes no rows and returns 0, unlike the platform's media store.
   */
  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
