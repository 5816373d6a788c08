/*
 * Holds ten numbered colour identifiers as reassignable static ints; each is an ID, and getting
 * the colour itself takes a resource lookup.
 */
package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class ColorIds {
  public static int color_1 = 2131099750;
  public static int color_2 = 2131099754;
  public static int color_3 = 2131099755;
  public static int color_4 = 2131099756;
  public static int color_5 = 2131099757;
  public static int color_6 = 2131100552;
  public static int color_7 = 2131100577;
  public static int color_8 = 2131100604;
  public static int color_9 = 2131100605;
  public static int color_10 = 2131100608;
}
