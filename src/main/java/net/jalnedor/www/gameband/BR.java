/*
 * Holds a single integer constant, _all, whose value is zero.
 */
package net.jalnedor.www.gameband;

public class BR {
	public static final int _all = 0x00000000;
}
