package app.resources;

// Color resource ids
public abstract class ColorIds {
	/**
	 * Name suffix is the value in hex: 0x7f06001b = 2131099675.
	 */
	public static int colorId7f06001b = 2131099675;
	public static int colorId7f06001c = 2131099676;
	public static int colorId7f06001d = 2131099677;
	public static int colorId7f060036 = 2131099702;
	public static int colorId7f060038 = 2131099704;
	public static int colorId7f06003b = 2131099707;
}
