package app.resources;

// Theme resource ids
public abstract class ThemeIds {
	/**
	 * 0x7f170000 is 2132213760; adding 8 gives 2132213768.
	 */
	public static int themeId7f170008 = 2132213768;
}
