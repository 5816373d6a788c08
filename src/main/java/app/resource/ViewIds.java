/*
 * Holds forty-five numbered view identifiers as public static ints that are not final, so a
 * reassignment anywhere changes what every later reader gets. An ID like these is looked up with a
 * call such as findViewById. That call returns null when the current view tree holds no view with
 * that ID, so a field can hold a valid value and still find nothing in a given layout.
 */
package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class ViewIds {
  /**
   * view_1 to view_19 rise strictly. view_20 (2131361966) drops below all of them, and view_20 to
   * view_45 rise strictly up to 2131362217, still below view_1's 2131362220. The two runs never
   * overlap, and no value repeats.
   */
  public static int view_1 = 2131362220;
  public static int view_2 = 2131362221;
  public static int view_3 = 2131362222;
  public static int view_4 = 2131362223;
  public static int view_5 = 2131362227;
  public static int view_6 = 2131362229;
  public static int view_7 = 2131362233;
  public static int view_8 = 2131362397;
  public static int view_9 = 2131362415;
  public static int view_10 = 2131362416;
  public static int view_11 = 2131362478;
  public static int view_12 = 2131362479;
  public static int view_13 = 2131362481;
  public static int view_14 = 2131362482;
  public static int view_15 = 2131362483;
  public static int view_16 = 2131362484;
  public static int view_17 = 2131362485;
  public static int view_18 = 2131362486;
  public static int view_19 = 2131362516;
  public static int view_20 = 2131361966;
  public static int view_21 = 2131361978;
  public static int view_22 = 2131361980;
  public static int view_23 = 2131361993;
  public static int view_24 = 2131362024;
  public static int view_25 = 2131362025;
  public static int view_26 = 2131362095;
  public static int view_27 = 2131362137;
  public static int view_28 = 2131362180;
  public static int view_29 = 2131362181;
  public static int view_30 = 2131362182;
  public static int view_31 = 2131362185;
  public static int view_32 = 2131362187;
  public static int view_33 = 2131362188;
  public static int view_34 = 2131362190;
  public static int view_35 = 2131362197;
  public static int view_36 = 2131362206;
  public static int view_37 = 2131362208;
  public static int view_38 = 2131362209;
  public static int view_39 = 2131362210;
  public static int view_40 = 2131362211;
  public static int view_41 = 2131362213;
  public static int view_42 = 2131362214;
  public static int view_43 = 2131362215;
  public static int view_44 = 2131362216;
  public static int view_45 = 2131362217;
}
