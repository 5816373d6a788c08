/*
 * Holds drawable resource ids as static int fields: literal values first, then fields copied from
 * R.drawable when DrawableIds is initialized. Several named fields read the same R entry, so the
 * class offers more names than distinct drawables, and two differently named fields can compare
 * equal.
 */
package app.resources;

import net.calbevia.lml.R;

// Drawable resource ids
public abstract class DrawableIds {
	/**
	 * Literal ids follow the hex in their names: 0x7f080085 is 0x7f080000 (2131230720) plus 133,
	 * giving 2131230853. Editing a drawable file leaves these numbers as written.
	 */
	public static int drawableId7f080085 = 2131230853;
	public static int drawableId7f0800ac = 2131230892;
	public static int drawableId7f0800af = 2131230895;
	public static int drawableId7f0800bc = 2131230908;
	public static int drawableId7f0800bd = 2131230909;
	public static int drawableId7f0800c2 = 2131230914;
	public static int drawableId7f0800cd = 2131230925;
	public static int drawableId7f0800cf = 2131230927;
	public static int drawableId7f0800d0 = 2131230928;
	public static int drawableId7f0800e5 = 2131230949;
	public static int drawableId7f0800e6 = 2131230950;
	public static int drawableId7f0800ec = 2131230956;
	public static int drawableId7f0800ed = 2131230957;
	public static int drawableId7f0800ee = 2131230958;
	public static int drawableId7f0800ef = 2131230959;
	public static int drawableId7f0800f0 = 2131230960;
	public static int drawableId7f0800f4 = 2131230964;
	public static int drawableId7f080140 = 2131231040;
	public static int drawableId7f080143 = 2131231043;
	public static int drawableId7f080145 = 2131231045;
	/**
	 * Named ids point at the app's R ids (aapt). The report button states share one drawable each
	 * (failed, in progress, sent), and a reported caller box uses the harasser background.
	 */
	public static int buttonFailed = R.drawable.button_failed;
	/**
	 * buttonInProgress and buttonProgress are equal, so code that tests a view's drawable id
	 * against either name matches both alike.
	 */
	public static int buttonInProgress = R.drawable.button_progress;
	public static int buttonProgress = R.drawable.button_progress;
	public static int buttonSuccess = R.drawable.button_success;
	public static int callerBoxReported = R.drawable.harasser_background;
	public static int collapseArrow = R.drawable.collapse_arrow;
	public static int contactAdd = R.drawable.contact_add;
	public static int contactSaved = R.drawable.contact_saved;
	public static int expandArrow = R.drawable.expand_arrow;
	public static int harasserBackground = R.drawable.harasser_background;
	public static int iconNotWhitelisted = R.drawable.icon_not_whitelisted;
	public static int iconWhitelisted = R.drawable.icon_whitelisted;
	public static int notificationIcon = R.drawable.notification_icon;
	public static int ratingHigh = R.drawable.rating_high;
	public static int ratingLow = R.drawable.rating_low;
	public static int ratingMedium = R.drawable.rating_medium;
	public static int ratingVeryHigh = R.drawable.rating_very_high;
	/**
	 * These equal buttonFailed, buttonProgress and buttonSuccess. To give the report states their
	 * own images, point these three at new R entries; editing the shared drawable files would
	 * change both sets of names at once.
	 */
	public static int reportFailed = R.drawable.button_failed;
	public static int reportSending = R.drawable.button_progress;
	public static int reportSent = R.drawable.button_success;
}
