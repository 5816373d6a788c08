package app.resources;

import net.calbevia.lml.R;

// Attribute resource ids
public abstract class AttrIds {
	/**
	 * Each value equals its name's hex suffix: 0x7f010032 is 2130772018.
	 */
	public static int attrId7f010032 = 2130772018;
	public static int attrId7f010033 = 2130772019;
	/**
	 * Animations of the recent lookups section (res/anim).
	 */
	public static int hideHistory = R.anim.hide_history;
	public static int showHistory = R.anim.show_history;
}
