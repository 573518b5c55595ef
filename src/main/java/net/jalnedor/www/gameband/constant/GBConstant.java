/*
 * Holds the API host name and scheme, which APIConstant joins into its default base URL, plus a
 * build label.
 */
package net.jalnedor.www.gameband.constant;

public class GBConstant {

	// FQDN - API SERVER
	public static final String GB_API_FQDN = "service.example";

	// URLスキーム
	public static final String GB_API_SCHEME = "https";

	// 実行環境
	public static final String BUILD = "release";

}
