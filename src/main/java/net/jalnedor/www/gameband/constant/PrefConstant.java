/*
 * Names the string keys under which the app saves its small settings and session values: tutorial
 * flags, the notification choice, the user's ID, nickname, login ID and password, the chosen
 * game's ID, short name, title and icon URL, a notification count, an endpoint ARN, and the push
 * registration ID together with the app version code used when it was obtained.
 */
package net.jalnedor.www.gameband.constant;

/**
 * Changing a value here changes the key itself, so anything saved under the old string is no
 * longer read through this constant.
 */
public class PrefConstant {

	// チュートリアルを表示したことをあらわす命名定数
	public static final String SP_KEY_READ_TUTORIAL = "read_tutorial";
	// チュートリアルのテキストスタイルを表す命名定数
	public static final String SP_KEY_READ_TUTORIAL_TEXT_STYLE = "read_tutorial_text_style";
	// 通知を許可しているかをあらわす命名定数
	public static final String SP_KEY_SHOW_NOTIFICATION = "show_notification";
	// userIdを保存するときの命名定数
	public static final String SP_KEY_USER_ID = "user_id";
	// nickNameを保存するときの命名定数
	public static final String SP_KEY_NICK_NAME = "nick_name";
	// loginIdを保存するときの命名定数
	public static final String SP_KEY_LOGIN_ID = "login_id";
	// passwordを保存するときの命名定数
	public static final String SP_KEY_USER_PASSWORD = "user_password";
	// gamesIdを保存するときの命名定数
	public static final String SP_KEY_GAME_ID = "game_id";
	// gamesの略称を保存するときの命名定数
	public static final String SP_KEY_GAME_ABBREVIATION = "game_abbreviation";
	// gamesの名称を保存するときの命名定数
	public static final String SP_KEY_GAME_TITLE = "game_title";
	// gamesのアイコンを保存するときの命名定数
	public static final String SP_KEY_GAME_ICON_URL = "game_icon_url";
	// 通知数を保存するときの命名定数
	public static final String SP_KEY_NOTIFICATION_COUNT = "notification_count";
	// endpointArnを保存するときの命名定数
	public static final String SP_KEY_ENDPOINT_ARN = "endpoint_arn";
	//GCM登録IDの保存
	public static final String SP_KEY_GCM_REGISTRATION_ID = "gcm_registration_id";
	//GCM登録時に使用したアプリバージョンコードの保存
	public static final String SP_KEY_GCM_REGISTRATION_APP_VERSION_CODE = "gcm_registration_id_app_version_code";

}
