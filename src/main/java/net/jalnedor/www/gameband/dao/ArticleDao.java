package net.jalnedor.www.gameband.dao;

import static net.jalnedor.www.gameband.dao.DBProvider.Contract.ARTICLE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.network.entity.Event;

public class ArticleDao {

	private final static String TAG = ArticleDao.class.getSimpleName();

	/**
	 * Inserts one article row. Returns the provider's Uri for the new row.
	 */
	public static Uri insert(Context context, Entry entry) {

		// inserting values
		ContentValues values = new ContentValues();
		values.put("article_id", entry.getId());
		values.put("title", entry.getTitle());
		values.put("short_title", entry.getShortTitle());
		values.put("content", entry.getContent());
		values.put("short_content", entry.getShortContent());
		values.put("user_id", entry.getUser().getId());
		values.put("user_icon", entry.getUser().getIcon());
		values.put("user_nickname", entry.getUser().getNickname());
		values.put("game_id", entry.getGame().getId());
		values.put("event_id", entry.getEvent().getId());
		values.put("event_tag", entry.getEvent().getTag());
		values.put("status", entry.getStatus());
		values.put("players", entry.getPlayers());
		values.put("page_view", entry.getPageView());
		values.put("like_nums", entry.getLikeNums());
		values.put("i_can_nums", entry.getiCanNums());
		values.put("question_nums", entry.getQuestionNum());
		values.put("web_url", entry.getWebUrl());
		values.put("twitter_share_content", entry.getTwitterShareContent());
		values.put("line_share_content", entry.getLineShareContent());
		values.put("created_at", entry.getCreatedAt());
		values.put("updated_at", entry.getUpdatedAt());

		return context.getContentResolver().insert(ARTICLE.contentUri, values);
	}


	/**
	 * Builds one ContentValues per entry in list order and hands them to the provider in a single
	 * call. An empty list gives an empty array. The return is the provider's count of rows
	 * inserted.
	 */
	public static int bulkInsert(Context context, List<Entry> entries) {

		ContentValues values[] = new ContentValues[entries.size()];

		int i = 0;
		// Same column set as insert(); keep both lists in step when a column is added.
		for(Entry entry: entries) {
			// inserting values
			ContentValues value = new ContentValues();
			value.put("article_id", entry.getId());
			value.put("title", entry.getTitle());
			value.put("short_title", entry.getShortTitle());
			value.put("content", entry.getContent());
			value.put("short_content", entry.getShortContent());
			value.put("user_id", entry.getUser().getId());
			value.put("user_icon", entry.getUser().getIcon());
			value.put("user_nickname", entry.getUser().getNickname());
			value.put("game_id", entry.getGame().getId());
			value.put("event_id", entry.getEvent().getId());
			value.put("event_tag", entry.getEvent().getTag());
			value.put("status", entry.getStatus());
			value.put("players", entry.getPlayers());
			value.put("page_view", entry.getPageView());
			value.put("like_nums", entry.getLikeNums());
			value.put("i_can_nums", entry.getiCanNums());
			value.put("question_nums", entry.getQuestionNum());
			value.put("web_url", entry.getWebUrl());
			value.put("twitter_share_content", entry.getTwitterShareContent());
			value.put("line_share_content", entry.getLineShareContent());
			value.put("created_at", entry.getCreatedAt());
			value.put("updated_at", entry.getUpdatedAt());
			values[i] = value;
			i++;
		}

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
		values.put("short_title", entry.getShortTitle());
		values.put("short_content", entry.getShortContent());
		values.put("content", entry.getContent());
		values.put("event_id", entry.getEvent().getId());
		values.put("event_tag", entry.getEvent().getTag());
		values.put("status", entry.getStatus());
		values.put("players", entry.getPlayers());
		values.put("page_view", entry.getPageView());
		values.put("like_nums", entry.getLikeNums());
		values.put("i_can_nums", entry.getiCanNums());
		values.put("question_nums", entry.getQuestionNum());
		values.put("twitter_share_content", entry.getTwitterShareContent());
		values.put("line_share_content", entry.getLineShareContent());
		values.put("updated_at", entry.getUpdatedAt());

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
		// status takes the ARTICLE_STATUS_* values, for example 0 for public, 1 for private and 90
		// for draft.
		values.put("status", status);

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
		values.put("user_nickname", nickname);

		// Matches by author, so every cached article by this user gets the new nickname.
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
		values.put("user_icon", iconUrl);

		// Same author-wide match as updateUserNickName.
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
		// The count is not clamped at zero: a stored 0 becomes -1.
		values.put("question_nums", questionCount - 1);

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
		String selection = "article_id=?";
		String[] selectionArgs = {id};
		return context.getContentResolver().delete(ARTICLE.contentUri, selection, selectionArgs);
	}


	/**
	 * A null selection deletes every cached article. The return is the number of rows removed.
	 */
	public static int deleteAll(Context context) {
		return context.getContentResolver().delete(ARTICLE.contentUri, null, null);
	}



	public static int getCount(Context context) {
		int count = 0;
		String[] PROJECTION = new String[]{"count(*) AS count"};
		// Asks for count(*) as a single aggregate row, read through column 0.
		Cursor c = context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, null, null, null);
		if(c != null){
			// An aggregate query always returns exactly one row, so moveToFirst is not checked. A
			// null cursor leaves the count at 0.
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
		String[] PROJECTION = new String[] {
				"article_id",
				"short_title",
				"short_content",
				"user_icon",
				"user_nickname",
				"event_tag",
				"status",
				"players",
				"page_view",
				"like_nums",
				"i_can_nums",
				"question_nums",
				"updated_at"};
		String order = "updated_at DESC";
		return context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, null, null, order);
	}



	/**
	 * Returns null when no row has this id. Only the share-related fields are filled in. The Event
	 * holds just its tag, and user and game are not set.
	 */
	public static  Entry getShareSettingEntry(Context context, String id) {
		String[] PROJECTION = new String[] {
				"short_title",
				"event_tag",
				"content",
				"status",
				"web_url",
				"twitter_share_content",
				"line_share_content"
		};
		String selection = "article_id=?";
		String[] selectionArgs = {id};
		String order = "updated_at DESC";
		Cursor c = context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, selection, selectionArgs, order);
		Entry entry = null;
		if(c!= null && c.getCount() > 0) {
			int shortTitleIndex = c.getColumnIndex("short_title");
			int eventTagIndex = c.getColumnIndex("event_tag");
			int contentIndex = c.getColumnIndex("content");
			int statusIndex = c.getColumnIndex("status");
			int webUrlIndex = c.getColumnIndex("web_url");
			int twitterShareContentIndex = c.getColumnIndex("twitter_share_content");
			int lineShareContentIndex = c.getColumnIndex("line_share_content");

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
		if(c != null) c.close();
		return entry;
	}


	/**
	 * Like getShareSettingEntry, but fills in only content and status. Returns null when the id is
	 * not found.
	 */
	public static Entry getPublicationSettingEntry(Context context, String id) {
		String[] PROJECTION = new String[] {
				"content",
				"status",
		};
		String selection = "article_id=?";
		String[] selectionArgs = {id};
		String order = "updated_at DESC";
		Cursor c = context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, selection, selectionArgs, order);
		Entry entry = null;
		if(c!=null && c.getCount() > 0) {
			int contentIndex = c.getColumnIndex("content");
			int statusIndex = c.getColumnIndex("status");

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
		int num = 0;
		String[] PROJECTION = new String[] {"question_nums"};
		String selection = "article_id=?";
		String[] selectionArgs = {id};
		Cursor c = context.getContentResolver().query(ARTICLE.contentUri, PROJECTION, selection, selectionArgs, null);
		if(c!=null && c.getCount() > 0){
			int index = c.getColumnIndex("question_nums");
			c.moveToFirst();
			num = c.getInt(index);
		}
		if(c != null) c.close();
		return num;
	}

}
