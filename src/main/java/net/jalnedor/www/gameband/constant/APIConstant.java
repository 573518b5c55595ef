/*
 * Collects the fixed strings and integer codes for talking to the API server: a base URL, bare
 * path elements, file-style action names, a content type and user agent, and the integer codes for
 * article status, comment permission, play style and text size and colour. Only the base URL is
 * computed: once, at class load, it takes the system property gameband.api.base_url when set, and
 * otherwise joins GBConstant's scheme and host with the version element below. Every other member
 * is a literal, so a change to any value changes every request that uses it.
 */
package net.jalnedor.www.gameband.constant;

public class APIConstant {

	// Contents-Type
	public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	// バージョン
	public static final String GB_API_VERSION = "version";

	/**
	 * Appended after the host in the default base URL, so changing it moves every request that
	 * uses that default, but not one built from the system property.
	 */
	public static final String GB_API_PATH_SEGMENT_VERSION = "v101";

	/**
	 * Base URL of the API and of the entry pages; the system property gameband.api.base_url
	 * overrides it.
	 */
	public static final String GB_API_BASE_URL = System.getProperty("gameband.api.base_url",
			GBConstant.GB_API_SCHEME + "://" + GBConstant.GB_API_FQDN + "/" + GB_API_PATH_SEGMENT_VERSION + "/");

	// ユーザーエージェント
	public static final String GB_API_USER_AGENT = "GameBand/20161004yqlz5j";

	// URLパス要素
	public static final String GB_API_PATH_SEGMENT_USERS = "users";
	/**
	 * Each path element is a bare name with no slash, unlike the default base URL, which ends in
	 * one.
	 */
	public static final String GB_API_PATH_SEGMENT_COMMENTS = "comments";
	public static final String GB_API_PATH_SEGMENT_QUESTIONS = "questions";
	public static final String GB_API_PATH_SEGMENT_ENTRIES = "entries";
	public static final String GB_API_PATH_SEGMENT_COMMENT_NOTIFICATIONS = "comment_notifications";
	public static final String GB_API_PATH_SEGMENT_ACTION_LOGS = "action_logs";
	public static final String GB_API_PATH_SEGMENT_EVENTS = "events";
	public static final String GB_API_PATH_SEGMENT_ETC = "etc";

	public static final int GB_LIST_DATA_COUNT = 30;

	// operation
	public static final String GB_API_ACTION_PUSH_ENDPOINTS = "push_endpoints.json";
	/**
	 * Each action name ends in .json or .html, which forms the last part of a request path.
	 */
	public static final String GB_API_ACTION_LOGS_CREATE = "create.json";


	// ユーザー情報
	public static final String GB_API_USERS = "users.json";
	public static final String GB_API_USER_SIGN_IN = "sign_in.json";
	public static final String GB_API_USER_SIGN_OUT = "sign_out.json";

	public static final String GB_API_USER_EVENT_CREATE = "user_event_create.json";
	public static final String GB_API_USER_EVENT_UPDATE = "user_event_update.json";
	public static final String GB_API_USER_EVENT_DESTROY = "user_event_destroy.json";

	// ユーザーからの質問
	public static final String GB_API_QUESTIONS = "questions.json";
	/**
	 * Same string as GB_API_PATH_COMMENTS_REPORT; they are separate constants, so editing one
	 * leaves the other unchanged.
	 */
	public static final String GB_API_PATH_QUESTIONS_REPORT = "report.json";


	// ゲーム一覧
	public static final String GB_API_GAMES = "games.json";

	// ブログ
	public static final String GB_API_ENTRIES = "entries.json";
	public static final String GB_API_ADD_SOURCES = "add_sources.json";
	public static final String GB_API_ADD_IMAGE_SOURCES = "add_image_sources.json";
	/**
	 * Unlike the other action names, this one has no file extension.
	 */
	public static final String GB_API_CHANGE_STATUS = "change_status";

	/**
	 * The two .html names return pages, and the .json names return data.
	 */
	public static final String GB_API_ENTRIES_PREVIEW_HTML = "preview.html";
	public static final String GB_API_ENTRIES_APP_HTML = "app.html";
	public static final String GB_API_ENTRIES_APP_JSON = "app.json";
	public static final String GB_API_ENTRIES_UPLOAD_IMAGE = "upload_image.json";
	public static final String GB_API_ENTRIES_UPLOAD_VIDEO = "videos.json";

	// Comments
	public static final String GB_API_PATH_COMMENTS = "comments.json";
	public static final String GB_API_PATH_COMMENTS_REPORT = "report.json";

	// コメント通知(push)
	public static final String GB_API_COMMENT_NOTIFICATIONS = "comment_notifications.json";
	public static final String GB_API_READ_NOTIFICATION = "read.json";

	// イベント情報
	public static final String GB_API_EVENTS = "events.json";


	// 記事状態
	public static final int ARTICLE_STATUS_PUBLIC = 0;
	public static final int ARTICLE_STATUS_PRIVATE = 1;
	public static final int ARTICLE_STATUS_DRAFT = 90;


	// コメント許可状態
	public static final int ARTICLE_STATUS_COMMENT_DISALLOW = 0;
	public static final int ARTICLE_STATUS_COMMENT_ALLOW = 1;


	/**
	 * Multi-play is 1000, not 2, so the play-style values are not contiguous either.
	 */
	public static final int PLAY_STYLE_NO_SETTING = 0;
	public static final int PLAY_STYLE_SOLO = 1;
	public static final int PLAY_STYLE_MULTI = 1000;


	// 文字のサイズ
	public static final int TEXT_SIZE_SMALL = 0;
	public static final int TEXT_SIZE_MIDDLE = 1;
	public static final int TEXT_SIZE_LARGE = 2;

	public static final int TEXT_COLOR_BLACK = 0;
	public static final int TEXT_COLOR_RED = 1;
	public static final int TEXT_COLOR_ORANGE = 2;
	public static final int TEXT_COLOR_GREEN = 3;
	public static final int TEXT_COLOR_BLUE = 4;

}
