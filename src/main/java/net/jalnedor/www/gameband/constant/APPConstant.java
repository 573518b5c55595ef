/*
 * Holds app-wide constants: a notification ID, another app's package name, the URLs of the terms,
 * privacy and upload-error pages, a support mail address and an integer PARTYTRACK event number.
 */
package net.jalnedor.www.gameband.constant;

public class APPConstant {

	/// 通知ID
	public static final int NOTIFICATION_ID_ERROR = 1000;

	// PCKAGE NAME
	public static final String PACKAGE_NAME_LINE = "jp.naver.line.android";


	//利用規約のURL
	public static final String GB_URL_TERM_OF_SERVICE = "http://api.service.example/etc/terms";
	// プライバシーポリシーのURL
	public static final String GB_URL_PRIVACY_POLICY = "http://api.service.example/etc/privacy_policy";

	// URL of error image
	public static final String GB_URL_UPLOADING_IMAGE_ERROR = "https://api.service.example/img/uploading.png";

	//サポートのメールアドレス
	public static final String GB_MAIL_SUPPORT = "support@service.example";


	//パーティートラック
	public static final int PARTYTRACK_EVENT_FINISH_REGISTER_USER = 47277;

}
