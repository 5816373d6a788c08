package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class MipmapIds {
  /**
   * 2131427330 is 0x7F0B0002, and all three share the 0x7F0B prefix.
   */
  public static int mipmap_1 = 2131427330;
  public static int mipmap_2 = 2131427372;
  public static int mipmap_3 = 2131427384;
}
