/*
 * Holds numbered dimension identifiers and the Material Components library's four default
 * alert-dialog background insets, all as public static ints that any code may reassign. Each value
 * is an ID, not a size. Turning one into pixels takes a resource lookup such as
 * Resources.getDimensionPixelSize, so arithmetic on the fields themselves gives no meaningful
 * length.
 */
package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class DimenIds {
  /**
   * dimen_1 to dimen_16 rise in small steps, with a gap after dimen_10, which jumps from
   * 2131166005 to 2131166010.
   */
  public static int dimen_1 = 2131165996;
  public static int dimen_2 = 2131165997;
  public static int dimen_3 = 2131165998;
  public static int dimen_4 = 2131165999;
  public static int dimen_5 = 2131166000;
  public static int dimen_6 = 2131166001;
  public static int dimen_7 = 2131166002;
  public static int dimen_8 = 2131166003;
  public static int dimen_9 = 2131166004;
  public static int dimen_10 = 2131166005;
  public static int dimen_11 = 2131166010;
  public static int dimen_12 = 2131166011;
  public static int dimen_13 = 2131166012;
  public static int dimen_14 = 2131166013;
  public static int dimen_15 = 2131166014;
  public static int dimen_16 = 2131166015;
  public static int dimen_17 = 2131166058;
  public static int dimen_18 = 2131166059;
  public static int dimen_19 = 2131166061;
  public static int dimen_20 = 2131166065;
  public static int dimen_21 = 2131166066;
  public static int dimen_22 = 2131166067;
  public static int dimen_23 = 2131166079;
  public static int dimen_24 = 2131166080;
  public static int dimen_25 = 2131166081;
  public static int dimen_26 = 2131166082;
  /**
   * Name order does not follow value order here. dimen_27 is 2131165284, below dimen_26's
   * 2131166082, and from here to dimen_54 the fields alternate between a lower and a higher run.
   * Neighbouring names therefore need not hold neighbouring IDs.
   */
  public static int dimen_27 = 2131165284;
  public static int dimen_28 = 2131166083;
  public static int dimen_29 = 2131165299;
  public static int dimen_30 = 2131166104;
  public static int dimen_31 = 2131165303;
  public static int dimen_32 = 2131166106;
  public static int dimen_33 = 2131165304;
  public static int dimen_34 = 2131166124;
  public static int dimen_35 = 2131165309;
  public static int dimen_36 = 2131166135;
  public static int dimen_37 = 2131165315;
  public static int dimen_38 = 2131166155;
  public static int dimen_39 = 2131165324;
  public static int dimen_40 = 2131166160;
  public static int dimen_41 = 2131165325;
  public static int dimen_42 = 2131166166;
  public static int dimen_43 = 2131165331;
  public static int dimen_44 = 2131166169;
  public static int dimen_45 = 2131165377;
  public static int dimen_46 = 2131166182;
  public static int dimen_47 = 2131165378;
  public static int dimen_48 = 2131166195;
  public static int dimen_49 = 2131165381;
  public static int dimen_50 = 2131166196;
  public static int dimen_51 = 2131165382;
  public static int dimen_52 = 2131166197;
  public static int dimen_53 = 2131165383;
  public static int dimen_54 = 2131166198;
  /**
   * From dimen_55 to dimen_66 the values rise strictly again, from 2131165443 to 2131165991.
   */
  public static int dimen_55 = 2131165443;
  public static int dimen_56 = 2131165445;
  public static int dimen_57 = 2131165447;
  public static int dimen_58 = 2131165448;
  public static int dimen_59 = 2131165654;
  public static int dimen_60 = 2131165836;
  public static int dimen_61 = 2131165841;
  public static int dimen_62 = 2131165980;
  public static int dimen_63 = 2131165981;
  public static int dimen_64 = 2131165982;
  public static int dimen_65 = 2131165988;
  public static int dimen_66 = 2131165991;
  /**
   * These four are read from the Material library's R class when DimenIds is initialized and give
   * the start, top, end and bottom insets. Start and end follow layout direction, so in a
   * right-to-left layout start is the right edge.
   */
  public static int alertDialogInsetStartDefault = com.google.android.material.R.dimen.mtrl_alert_dialog_background_inset_start;
  public static int alertDialogInsetTopDefault = com.google.android.material.R.dimen.mtrl_alert_dialog_background_inset_top;
  public static int alertDialogInsetEndDefault = com.google.android.material.R.dimen.mtrl_alert_dialog_background_inset_end;
  public static int alertDialogInsetBottomDefault = com.google.android.material.R.dimen.mtrl_alert_dialog_background_inset_bottom;
}
