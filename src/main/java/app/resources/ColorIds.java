/*
 * Holds color resource ids as static int fields, some written as literals and the rest copied from
 * the generated R.color class when ColorIds is initialized; the abstract class has only static
 * members and is never instantiated.
 */
package app.resources;

import net.calbevia.lml.R;

// Color resource ids
public abstract class ColorIds {
	/**
	 * Each literal is the decimal form of the hex in its field name: 0x7f06001b is 0x7f060000
	 * (2131099648) plus 27, giving 2131099675.
	 */
	public static int colorId7f06001b = 2131099675;
	public static int colorId7f06001c = 2131099676;
	public static int colorId7f06001d = 2131099677;
	public static int colorId7f060036 = 2131099702;
	public static int colorId7f060038 = 2131099704;
	public static int colorId7f06003b = 2131099707;
	/**
	 * Named ids point at the app's R ids (aapt).
	 */
	public static int accuracyHigh = R.color.accuracyHigh;
	public static int accuracyLow = R.color.accuracyLow;
	public static int accuracyMedium = R.color.accuracyMedium;
	public static int colorMedium = R.color.colorMedium;
	public static int colorStrong = R.color.colorStrong;
	public static int colorWeak = R.color.colorWeak;
	public static int iconActive = R.color.iconActive;
	public static int iconDefault = R.color.iconDefault;
	public static int levelHigh = R.color.levelHigh;
	public static int levelLow = R.color.levelLow;
	public static int levelMedium = R.color.levelMedium;
	public static int notificationColor = R.color.notificationColor;
	/**
	 * These three share their names with DrawableIds fields but hold color ids, so qualify them
	 * with the class name.
	 */
	public static int buttonFailed = R.color.buttonFailed;
	public static int buttonProgress = R.color.buttonProgress;
	public static int buttonSuccess = R.color.buttonSuccess;
}
