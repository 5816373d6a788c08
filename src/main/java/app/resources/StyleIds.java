package app.resources;

// Style resource ids
public abstract class StyleIds {
	/**
	 * 0x7f150000 is 2132082688; adding 0x15b (347) gives 2132083035.
	 */
	public static int styleId7f15015b = 2132083035;
	public static int styleId7f1501a9 = 2132083113;
}
