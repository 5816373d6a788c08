/*
 * Holds twenty-seven numbered style identifiers as public, static, non-final ints that any code
 * may overwrite, changing the value seen by every later reader.
 */
package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class StyleIds {
  /**
   * style_1 holds the highest value here, 2131558541, one above style_27's 2131558540. style_2
   * through style_27 rise strictly, so style_1 sits out of name order and no field repeats a
   * value.
   */
  public static int style_1 = 2131558541;
  public static int style_2 = 2131558442;
  public static int style_3 = 2131558443;
  public static int style_4 = 2131558447;
  public static int style_5 = 2131558448;
  public static int style_6 = 2131558449;
  public static int style_7 = 2131558450;
  public static int style_8 = 2131558451;
  public static int style_9 = 2131558452;
  public static int style_10 = 2131558453;
  public static int style_11 = 2131558454;
  public static int style_12 = 2131558510;
  public static int style_13 = 2131558511;
  public static int style_14 = 2131558512;
  public static int style_15 = 2131558514;
  public static int style_16 = 2131558515;
  public static int style_17 = 2131558516;
  public static int style_18 = 2131558525;
  public static int style_19 = 2131558526;
  public static int style_20 = 2131558527;
  public static int style_21 = 2131558529;
  public static int style_22 = 2131558531;
  public static int style_23 = 2131558534;
  public static int style_24 = 2131558535;
  public static int style_25 = 2131558536;
  public static int style_26 = 2131558537;
  public static int style_27 = 2131558540;
}
