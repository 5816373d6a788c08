package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class AttrIds {
  /**
   * 2130771999 is 0x7F01001F, and every value here shares the 0x7F01 prefix.
   */
  public static int attr_1 = 2130771999;
  public static int attr_2 = 2130772000;
  public static int attr_3 = 2130772001;
  public static int attr_4 = 2130772002;
}
