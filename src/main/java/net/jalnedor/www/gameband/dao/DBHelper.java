/*
 * Creates and upgrades the SQLite database that holds the article table named by
 * DBProvider.Contract.ARTICLE. onCreate builds that table inside a transaction. onUpgrade drops
 * the table and calls onCreate again on any version increase, which discards every cached article.
 * Column names are taken from ARTICLE.columns by position, so the table's column order follows
 * that list.
 */
package net.jalnedor.www.gameband.dao;

import static net.jalnedor.www.gameband.dao.DBProvider.Contract.ARTICLE;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

// DBヘルパー
class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = DBHelper.class.getSimpleName();

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param name データベース名
	 * @param factory CursorFactory
	 * @param version データベースバージョン
	 */
	public DBHelper(Context context, String name, CursorFactory factory,
					int version) {
		// Raising the version passed here is what triggers onUpgrade the next time the database is
		// opened.
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If createArticleTable throws, setTransactionSuccessful is skipped and endTransaction
		// rolls the work back, so no half-built table is left behind.
		db.beginTransaction(); 
		try {
			createArticleTable(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction(); 
		}
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when the version goes up, and an increase of any size rebuilds the table from
		// empty.
		if( oldVersion < newVersion ) {
			try {
				db.execSQL("drop table if exists " + ARTICLE.tableName);
				onCreate(db);
			} catch (SQLiteException e) {
				// An SQLite failure during the drop or rebuild is printed and not rethrown, so the
				// database open continues.
				e.printStackTrace();
			}
		}
	}
 
	/** 記事テーブル作成
	 *
	 * @param db
	 */
	private void createArticleTable(SQLiteDatabase db) {
		// Because of "if not exists", calling onCreate on a database that already has the table
		// does nothing.
		StringBuilder sb = new StringBuilder("create table if not exists ");
		sb.append(ARTICLE.tableName); sb.append(" (");
		// The article ID is unique, so storing an article again with CONFLICT_REPLACE replaces its row.
		sb.append(ARTICLE.columns.get(0)); sb.append( " text not null unique, ");			// 記事ID
		sb.append(ARTICLE.columns.get(1)); sb.append(" text, ");							// タイトル
		sb.append(ARTICLE.columns.get(2)); sb.append(" text, ");							// タイトル短縮版
		sb.append(ARTICLE.columns.get(3)); sb.append(" text, ");							// 本文
		sb.append(ARTICLE.columns.get(4)); sb.append(" text, ");							// 本文短縮版
		sb.append(ARTICLE.columns.get(5)); sb.append(" text, ");							// ユーザーID
		sb.append(ARTICLE.columns.get(6)); sb.append(" text, ");							// ユーザーアイコン
		sb.append(ARTICLE.columns.get(7)); sb.append(" text, ");							// ユーザー名
		sb.append(ARTICLE.columns.get(8)); sb.append(" text, ");							// ゲームID
		sb.append(ARTICLE.columns.get(9)); sb.append(" text, ");							// 大会ID
		sb.append(ARTICLE.columns.get(10)); sb.append(" text, ");						// 大会TAG名
		// The status, player and count columns are integers because ArticleDao reads and writes
		// them with int values.
		sb.append(ARTICLE.columns.get(11)); sb.append(" integer, ");						// 記事公開状態
		sb.append(ARTICLE.columns.get(12)); sb.append(" integer, ");						// プレイ人数
		sb.append(ARTICLE.columns.get(13)); sb.append(" integer, ");						// 閲覧数
		sb.append(ARTICLE.columns.get(14)); sb.append(" integer, ");						// いいね!数
		sb.append(ARTICLE.columns.get(15)); sb.append(" integer, ");						// 俺もいいね!数
		sb.append(ARTICLE.columns.get(16)); sb.append(" integer, ");						// 質問数
		sb.append(ARTICLE.columns.get(17)); sb.append(" text, ");						// URL
		sb.append(ARTICLE.columns.get(18)); sb.append(" text, ");						// Twitterのシェア用文字列
		sb.append(ARTICLE.columns.get(19)); sb.append(" text, ");						// Lineのシェア用文字列
		sb.append(ARTICLE.columns.get(20)); sb.append(" datetime, ");					// 作成日時
		// The last column has no trailing comma, so the statement closes cleanly with ");".
		sb.append(ARTICLE.columns.get(21)); sb.append(" datetime ");					// 更新日時
		sb.append(");");
		db.execSQL(sb.toString());
	}

}
