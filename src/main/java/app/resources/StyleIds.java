package app.resources;

import net.calbevia.lml.R;

// Style resource ids
public abstract class StyleIds {
	/**
	 * 0x7f150000 is 2132082688; adding 0x15b (347) gives 2132083035.
	 */
	public static int styleId7f15015b = 2132083035;
	public static int styleId7f1501a9 = 2132083113;
	/**
	 * Caller ID overlay themes (paid and free); themeActive/themeDefault are the same two styles.
	 */
	public static int activeTheme = R.style.activeTheme;
	public static int defaultTheme = R.style.defaultTheme;
	public static int themeActive = R.style.activeTheme;
	public static int themeDefault = R.style.defaultTheme;
}
