/*
 * Process-wide static slots for width, height and density, zero until set.
 */
package com.renmenia.children;

public class AppSession
{
	public static int Wid = 0;
	public static int Hei = 0;
	public static float Den = 0;
}
