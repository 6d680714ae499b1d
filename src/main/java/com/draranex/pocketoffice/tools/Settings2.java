/*
 * Holds mutable static values with defaults, shared by reference across the app. The MODE_ fields
 * are plain non-final ints, so code can reassign them.
 */
package com.draranex.pocketoffice.tools;

public class Settings2 {

	public static int MODE_NONE = 0;
	public static int MODE_ONE = 1;
	public static int MODE_TWO = 2;
	public static int MODE_THREE = 3;

	public static boolean enabled = false;
	public static int mode = 0;
	public static int maxValue = 180;
	public static int minValue = 70;
	public static int stepOne = 1;
	public static int stepTwo = 1;

	public static String valueOne = null;
	public static String valueTwo = null;
	public static String valueThree = null;
	public static String valueFour = null;

}
