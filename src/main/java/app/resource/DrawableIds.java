package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class DrawableIds {
  /**
   * 2130837540 is 0x7F020024, and all four entries share the 0x7F02 prefix.
   */
  public static int drawable_1 = 2130837540;
  public static int drawable_2 = 2130837541;
  public static int drawable_3 = 2130837542;
  public static int drawable_4 = 2130837543;
}
