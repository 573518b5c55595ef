/*
 * Defines request code 0 for the video trim request.
 */
package net.jalnedor.www.gameband.constant;

public class RequestCode {

	public static final int REQUEST_VIDEO_TRIM = 0;
}
