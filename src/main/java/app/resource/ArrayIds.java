/*
 * Holds int identifiers under numbered names, plus one style reference taken from the Material
 * Components library, as static fields for other code to read. The fields are public, static and
 * not final. Any code can overwrite one, and every later reader then sees the new value. They are
 * also not compile-time constants, so none can serve as a switch case label.
 */
package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class ArrayIds {
  /**
   * Values rise strictly from array_1 to array_26, so no two fields here share a value.
   */
  public static int array_1 = 2132083052;
  public static int array_2 = 2132083065;
  public static int array_3 = 2132083680;
  public static int array_4 = 2132083682;
  public static int array_5 = 2132083684;
  public static int array_6 = 2132083685;
  public static int array_7 = 2132083686;
  public static int array_8 = 2132083689;
  public static int array_9 = 2132083690;
  public static int array_10 = 2132083804;
  public static int array_11 = 2132083857;
  public static int array_12 = 2132083904;
  public static int array_13 = 2132083912;
  public static int array_14 = 2132083924;
  public static int array_15 = 2132083926;
  public static int array_16 = 2132083931;
  public static int array_17 = 2132083936;
  public static int array_18 = 2132083937;
  public static int array_19 = 2132083940;
  public static int array_20 = 2132083943;
  public static int array_21 = 2132083944;
  public static int array_22 = 2132083945;
  public static int array_23 = 2132083969;
  public static int array_24 = 2132083980;
  public static int array_25 = 2132084004;
  public static int array_26 = 2132084012;
  /**
   * Despite the holder's name, a style: the default style of material alert dialogs.
   */
  public static int alertDialogStyle = com.google.android.material.R.style.MaterialAlertDialog_MaterialComponents;
}
