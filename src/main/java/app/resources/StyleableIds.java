package app.resources;

// Styleable attribute set and the index of each attribute in it
public abstract class StyleableIds {
	/**
	 * Each index field's suffix names the element at that position; keep them aligned.
	 */
	public static int[] styleableAttrIds = {2130969480, 2130969495, 2130970063};
	public static int styleableIndexAttr7f040388 = 0;
	public static int styleableIndexAttr7f040397 = 1;
	public static int styleableIndexAttr7f0405cf = 2;
}
