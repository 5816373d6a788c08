/*
 * Holds numbered layout identifiers plus two theme-attribute IDs from the Material Components
 * library, all as public static non-final ints. The layout fields are IDs to hand to an inflater.
 * The two attribute fields are a different kind of ID and must be resolved through a theme. All of
 * them share the int type, so mixing them up compiles and only shows at run time as a wrong or
 * missing resource.
 */
package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class LayoutIds {
  /**
   * layout_1 to layout_26 rise strictly. layout_27 (2130968642) drops below them, and the fields
   * alternate between low and high values through layout_34. They then rise strictly again from
   * layout_35 to layout_56, so name order says little about value order.
   */
  public static int layout_1 = 2130969512;
  public static int layout_2 = 2130969513;
  public static int layout_3 = 2130969515;
  public static int layout_4 = 2130969516;
  public static int layout_5 = 2130969517;
  public static int layout_6 = 2130969518;
  public static int layout_7 = 2130969519;
  public static int layout_8 = 2130969523;
  public static int layout_9 = 2130969524;
  public static int layout_10 = 2130969525;
  public static int layout_11 = 2130969527;
  public static int layout_12 = 2130969531;
  public static int layout_13 = 2130969547;
  public static int layout_14 = 2130969562;
  public static int layout_15 = 2130969566;
  public static int layout_16 = 2130969693;
  public static int layout_17 = 2130969704;
  public static int layout_18 = 2130969741;
  public static int layout_19 = 2130969742;
  public static int layout_20 = 2130969743;
  public static int layout_21 = 2130969772;
  public static int layout_22 = 2130969773;
  public static int layout_23 = 2130969774;
  public static int layout_24 = 2130969775;
  public static int layout_25 = 2130969776;
  public static int layout_26 = 2130969777;
  public static int layout_27 = 2130968642;
  public static int layout_28 = 2130969778;
  public static int layout_29 = 2130968716;
  public static int layout_30 = 2130969884;
  public static int layout_31 = 2130968803;
  public static int layout_32 = 2130969918;
  public static int layout_33 = 2130968807;
  public static int layout_34 = 2130970052;
  public static int layout_35 = 2130968870;
  public static int layout_36 = 2130968886;
  public static int layout_37 = 2130968893;
  public static int layout_38 = 2130968961;
  public static int layout_39 = 2130969053;
  public static int layout_40 = 2130969054;
  public static int layout_41 = 2130969055;
  public static int layout_42 = 2130969151;
  public static int layout_43 = 2130969261;
  public static int layout_44 = 2130969262;
  public static int layout_45 = 2130969390;
  public static int layout_46 = 2130969418;
  public static int layout_47 = 2130969425;
  public static int layout_48 = 2130969426;
  public static int layout_49 = 2130969440;
  public static int layout_50 = 2130969446;
  public static int layout_51 = 2130969448;
  public static int layout_52 = 2130969451;
  public static int layout_53 = 2130969461;
  public static int layout_54 = 2130969468;
  public static int layout_55 = 2130969494;
  public static int layout_56 = 2130969509;
  /**
   * Despite the holder's name, theme attributes: the alert dialog theme overlay and the surface
   * colour used when the dialog style sets no background colour.
   */
  public static int alertDialogTheme = com.google.android.material.R.attr.materialAlertDialogTheme;
  /**
   * Being an attribute, the colour it yields depends on which theme resolves it. The same field
   * can give one colour under the dialog overlay and another under the base theme.
   */
  public static int defaultBackgroundColor = com.google.android.material.R.attr.colorSurface;
}
