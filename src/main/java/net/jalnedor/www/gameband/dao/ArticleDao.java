/*
 * Stores and reads cached articles through the ContentResolver at ARTICLE.contentUri, mapping an
 * Entry and its nested user, game and event onto ArticleTable columns. The writers insert single
 * or batched rows, update selected columns matched by article_id or user_id, and delete rows. The
 * readers return either an open cursor of list columns or a partly filled Entry for one article.
 * Every method is static and keeps no state of its own; the only thing they share is the
 * provider's table. updateQuestionCount reads and then writes in two separate calls.
 */
package net.jalnedor.www.gameband.dao;

import static net.jalnedor.www.gameband.dao.DBProvider.Contract.ARTICLE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.jalnedor.www.gameband.dao.constants.ArticleTable;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.network.entity.Event;

public class ArticleDao {

	private final static String TAG = ArticleDao.class.getSimpleName();

	/**
	 * Copies 22 columns, including the user's ID, icon and nickname, the game's ID and the event's
	 * ID and tag. The entry's user, game and event must be non-null, or a NullPointerException is
	 * thrown before the resolver is called. Returns the URI the resolver gives for the new row.
	 */
	public static Uri insert(Context context, Entry entry) {

		// inserting values
		ContentValues values = new ContentValues();
		values.put(ArticleTable.ARTICLE_ID, entry.getId());
		values.put(ArticleTable.TITLE, entry.getTitle());
		values.put(ArticleTable.SHORT_TITLE, entry.getShortTitle());
		values.put(ArticleTable.CONTENT, entry.getContent());
		values.put(ArticleTable.SHORT_CONTENT, entry.getShortContent());
		values.put(ArticleTable.USER_ID, entry.getUser().getId());
		values.put(ArticleTable.USER_ICON, entry.getUser().getIcon());
		values.put(ArticleTable.USER_NICKNAME, entry.getUser().getNickname());
		values.put(ArticleTable.GAME_ID, entry.getGame().getId());
		values.put(ArticleTable.EVENT_ID, entry.getEvent().getId());
		values.put(ArticleTable.EVENT_TAG, entry.getEvent().getTag());
		values.put(ArticleTable.STATUS, entry.getStatus());
		values.put(ArticleTable.PLAYERS, entry.getPlayers());
		values.put(ArticleTable.PAGE_VIEW, entry.getPageView());
		values.put(ArticleTable.LIKE_NUMS, entry.getLikeNums());
		values.put(ArticleTable.I_CAN_NUMS, entry.getiCanNums());
		values.put(ArticleTable.QUESTION_NUMS, entry.getQuestionNum());
		values.put(ArticleTable.WEB_URL, entry.getWebUrl());
		values.put(ArticleTable.TWITTER_SHARE_CONTENT, entry.getTwitterShareContent());
		values.put(ArticleTable.LINE_SHARE_CONTENT, entry.getLineShareContent());
		values.put(ArticleTable.CREATED_AT, entry.getCreatedAt());
		values.put(ArticleTable.UPDATED_AT, entry.getUpdatedAt());

		return context.getContentResolver().insert(ARTICLE.contentUri, values);
	}


	/**
	 * Builds one ContentValues object per entry with the same 22 columns as insert, keeps list
	 * order, and sends the whole array in one resolver call. An empty list sends an empty array.
	 */
	public static int bulkInsert(Context context, List<Entry> entries) {

		// The array is sized to the list, and i advances once per entry, so every slot is filled
		// before the call.
		ContentValues values[] = new ContentValues[entries.size()];

		int i = 0;
		for(Entry entry: entries) {
			// inserting values
			ContentValues value = new ContentValues();
			value.put(ArticleTable.ARTICLE_ID, entry.getId());
			value.put(ArticleTable.TITLE, entry.getTitle());
			value.put(ArticleTable.SHORT_TITLE, entry.getShortTitle());
			value.put(ArticleTable.CONTENT, entry.getContent());
			value.put(ArticleTable.SHORT_CONTENT, entry.getShortContent());
			value.put(ArticleTable.USER_ID, entry.getUser().getId());
			value.put(ArticleTable.USER_ICON, entry.getUser().getIcon());
			value.put(ArticleTable.USER_NICKNAME, entry.getUser().getNickname());
			value.put(ArticleTable.GAME_ID, entry.getGame().getId());
			value.put(ArticleTable.EVENT_ID, entry.getEvent().getId());
			value.put(ArticleTable.EVENT_TAG, entry.getEvent().getTag());
			value.put(ArticleTable.STATUS, entry.getStatus());
			value.put(ArticleTable.PLAYERS, entry.getPlayers());
			value.put(ArticleTable.PAGE_VIEW, entry.getPageView());
			value.put(ArticleTable.LIKE_NUMS, entry.getLikeNums());
			value.put(ArticleTable.I_CAN_NUMS, entry.getiCanNums());
			value.put(ArticleTable.QUESTION_NUMS, entry.getQuestionNum());
			value.put(ArticleTable.WEB_URL, entry.getWebUrl());
			value.put(ArticleTable.TWITTER_SHARE_CONTENT, entry.getTwitterShareContent());
			value.put(ArticleTable.LINE_SHARE_CONTENT, entry.getLineShareContent());
			value.put(ArticleTable.CREATED_AT, entry.getCreatedAt());
			value.put(ArticleTable.UPDATED_AT, entry.getUpdatedAt());
			values[i] = value;
			i++;
		}

		// Returns the row count that the provider reports for the batch.
		return context.getContentResolver().bulkInsert(ARTICLE.contentUri, values);
	}


	/** 更新()
	 *
	 * @param context
	 * @param entry
	 * @return 影響のあった行数
	 */
	public static int updateEntry(Context context, Entry entry) {
		// updating values
		ContentValues values = new ContentValues();
		// Only fields that can change after posting are written. The title, user columns, game ID,
		// web URL and creation time keep their stored values.
		values.put(ArticleTable.SHORT_TITLE, entry.getShortTitle());
		values.put(ArticleTable.SHORT_CONTENT, entry.getShortContent());
		values.put(ArticleTable.CONTENT, entry.getContent());
		// getEvent() must be non-null here as well; an entry with no event throws before any
		// update.
		values.put(ArticleTable.EVENT_ID, entry.getEvent().getId());
		values.put(ArticleTable.EVENT_TAG, entry.getEvent().getTag());
		values.put(ArticleTable.STATUS, entry.getStatus());
		values.put(ArticleTable.PLAYERS, entry.getPlayers());
		values.put(ArticleTable.PAGE_VIEW, entry.getPageView());
		values.put(ArticleTable.LIKE_NUMS, entry.getLikeNums());
		values.put(ArticleTable.I_CAN_NUMS, entry.getiCanNums());
		values.put(ArticleTable.QUESTION_NUMS, entry.getQuestionNum());
		values.put(ArticleTable.TWITTER_SHARE_CONTENT, entry.getTwitterShareContent());
		values.put(ArticleTable.LINE_SHARE_CONTENT, entry.getLineShareContent());
		values.put(ArticleTable.UPDATED_AT, entry.getUpdatedAt());

		// Matches on article_id; the return is 0 when the article is not cached.
		String selection = "article_id=?";
		String[] selectionArgs = {entry.getId()};
		return context.getContentResolver().update(ARTICLE.contentUri, values, selection, selectionArgs);
	}

	/** 公開/非公開の更新
	 *
	 * @param context
	 * @param id
	 * @param status
	 * @return
	 */
	public static int updatePublication(Context context, String id, int status) {
		// updating values
		ContentValues values = new ContentValues();
		// Writes only the status column. The value is passed through without a range check, and an
		// unknown id matches no row, so the call returns 0.
		values.put(ArticleTable.STATUS, status);

		String selection = "article_id=?";
		String[] selectionArgs = {id};
		return context.getContentResolver().update(ARTICLE.contentUri, values, selection, selectionArgs);
	}


	/** userid から ユーザのニックネームを更新
	 *
	 * @param context
	 * @param id userid
	 * @param nickname ニックネーム
	 * @return 影響のあった行数
	 */
	public static int updateUserNickName(Context context, String id, String nickname) {

		// updating values
		ContentValues values = new ContentValues();
		values.put(ArticleTable.USER_NICKNAME, nickname);

		// Matches on user_id, so every cached article by that user is renamed; with three such
		// articles the call returns 3.
		String selection = "user_id=?";
		String[] selectionArgs = {id};
		return context.getContentResolver().update(ARTICLE.contentUri, values, selection, selectionArgs);
	}


	/** userid から ユーザのアイコンを更新
	 *
	 * @param context
	 * @param id userid
	 * @param iconUrl アイコン
	 * @return 影響のあった行数
	 */
	public static int updateUserIcon(Context context, String id, String iconUrl) {

		// updating values
		ContentValues values = new ContentValues();
		values.put(ArticleTable.USER_ICON, iconUrl);

		// Like updateUserNickName, this updates the icon on every cached article by that user and
		// returns how many rows changed.
		String selection = "user_id=?";
		String[] selectionArgs = {id};
		return context.getContentResolver().update(ARTICLE.contentUri, values, selection, selectionArgs);
	}




	/** postId から 質問数を1減らして更新
	 *
	 * @param context
	 * @param id 記事のid
	 * @return 影響のあった行数
	 */
	public static int updateQuestionCount(Context context, String id) {

		// 記事idに対応する質問数を取得する
		int questionCount = getQuestionCount(context, id);
		// updating values
		ContentValues values = new ContentValues();
		// Writes the count it has just read, minus one: a stored 4 becomes 3, and a stored 0
		// becomes -1. If the article is not cached, the read gives 0 and the update matches
		// nothing, so it returns 0. A change made between the read and this write is overwritten.
		values.put(ArticleTable.QUESTION_NUMS, questionCount - 1);

		String selection = "article_id=?";
		String[] selectionArgs = {id};
		return context.getContentResolver().update(ARTICLE.contentUri, values, selection, selectionArgs);
	}




	/**
	 * postIdからテーブルのレコードを削除
	 * @param context
	 * @param id postId
	 * @return 削除した行数
	 */
	public static int delete(Context context, String id) {
		// Returns the number of rows removed; it is 0 when the article is not cached.
		String selection = "article_id=?";
		String[] selectionArgs = {id};
		return context.getContentResolver().delete(ARTICLE.contentUri, selection, selectionArgs);
	}


	public static int deleteAll(Context context) {
		// A null selection removes every cached article; the return value is the number of rows
		// deleted.
		return context.getContentResolver().delete(ARTICLE.contentUri, null, null);
	}



	/**
	 * Asks for count(*) aliased as count and reads column 0 of the single aggregate row. A null
	 * cursor leaves the result at 0.
	 */
	public static int getCount(Context context) {
		int count = 0;
		String[] PROJECTION = new String[]{"count(*) AS count"};
		Cursor c = context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, null, null, null);
		if(c != null){
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		}
		return count;
	}






	/** ( listで必要な場所の記事情報を取得 )
	 * 更新日時の新しい順
	 * @param context
	 * @return
	 */
	public static Cursor getEntryList(Context context) {
		// Returns an open cursor, or null, holding only the columns a list needs, newest
		// updated_at first. Full title and content are not included, and the caller must close the
		// cursor.
		String[] PROJECTION = new String[] {
				ArticleTable.ARTICLE_ID,
				ArticleTable.SHORT_TITLE,
				ArticleTable.SHORT_CONTENT,
				ArticleTable.USER_ICON,
				ArticleTable.USER_NICKNAME,
				ArticleTable.EVENT_TAG,
				ArticleTable.STATUS,
				ArticleTable.PLAYERS,
				ArticleTable.PAGE_VIEW,
				ArticleTable.LIKE_NUMS,
				ArticleTable.I_CAN_NUMS,
				ArticleTable.QUESTION_NUMS,
				ArticleTable.UPDATED_AT};
		String order = "updated_at DESC";
		return context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, null, null, order);
	}



	/**
	 * Builds a partial Entry from the first matching row. It sets only the id, short title, event
	 * tag (in a new Event), content, status, web URL and both share texts; other fields keep
	 * Entry's defaults. Returns null when the cursor is null or empty.
	 */
	public static  Entry getShareSettingEntry(Context context, String id) {
		String[] PROJECTION = new String[] {
				ArticleTable.SHORT_TITLE,
				ArticleTable.EVENT_TAG,
				ArticleTable.CONTENT,
				ArticleTable.STATUS,
				ArticleTable.WEB_URL,
				ArticleTable.TWITTER_SHARE_CONTENT,
				ArticleTable.LINE_SHARE_CONTENT
		};
		String selection = "article_id=?";
		String[] selectionArgs = {id};
		// If more than one row matched, this order makes the most recently updated row the first
		// one read.
		String order = "updated_at DESC";
		Cursor c = context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, selection, selectionArgs, order);
		Entry entry = null;
		// The count check ensures moveToFirst lands on a row before any getString call.
		if(c!= null && c.getCount() > 0) {
			int shortTitleIndex = c.getColumnIndex(ArticleTable.SHORT_TITLE);
			int eventTagIndex = c.getColumnIndex(ArticleTable.EVENT_TAG);
			int contentIndex = c.getColumnIndex(ArticleTable.CONTENT);
			int statusIndex = c.getColumnIndex(ArticleTable.STATUS);
			int webUrlIndex = c.getColumnIndex(ArticleTable.WEB_URL);
			int twitterShareContentIndex = c.getColumnIndex(ArticleTable.TWITTER_SHARE_CONTENT);
			int lineShareContentIndex = c.getColumnIndex(ArticleTable.LINE_SHARE_CONTENT);

			c.moveToFirst();
			entry = new Entry();
			entry.setId(id);
			entry.setShortTitle(c.getString(shortTitleIndex));
			Event event = new Event();
			event.setTag(c.getString(eventTagIndex));
			entry.setEvent(event);
			entry.setContent(c.getString(contentIndex));
			entry.setStatus(c.getInt(statusIndex));
			entry.setWebUrl(c.getString(webUrlIndex));
			entry.setTwitterShareContent(c.getString(twitterShareContentIndex));
			entry.setLineShareContent(c.getString(lineShareContentIndex));
		}
		// Closes the cursor whether or not a row was found.
		if(c != null) c.close();
		return entry;
	}


	/**
	 * Does the same lookup as getShareSettingEntry, but fills only the id, content and status.
	 */
	public static Entry getPublicationSettingEntry(Context context, String id) {
		String[] PROJECTION = new String[] {
				ArticleTable.CONTENT,
				ArticleTable.STATUS,
		};
		String selection = "article_id=?";
		String[] selectionArgs = {id};
		String order = "updated_at DESC";
		Cursor c = context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, selection, selectionArgs, order);
		Entry entry = null;
		if(c!=null && c.getCount() > 0) {
			int contentIndex = c.getColumnIndex(ArticleTable.CONTENT);
			int statusIndex = c.getColumnIndex(ArticleTable.STATUS);

			c.moveToFirst();
			entry = new Entry();
			entry.setId(id);
			entry.setContent(c.getString(contentIndex));
			entry.setStatus(c.getInt(statusIndex));
		}
		if(c != null) c.close();
		return entry;
	}

	/** private 質問数取得
	 * idに対応する行のnumを取得する
	 * @param context
	 * @param id
	 * @return 質問数
	 */
	private static int getQuestionCount(Context context, String id) {
		// Falls back to 0 when the cursor is null or empty, so a caller cannot tell a missing
		// article from one with no questions.
		int num = 0;
		String[] PROJECTION = new String[] {ArticleTable.QUESTION_NUMS};
		String selection = "article_id=?";
		String[] selectionArgs = {id};
		Cursor c = context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, selection, selectionArgs, null);
		if(c!=null && c.getCount() > 0){
			int index = c.getColumnIndex(ArticleTable.QUESTION_NUMS);
			c.moveToFirst();
			num = c.getInt(index);
		}
		if(c != null) c.close();
		return num;
	}

}
