/*
 * Holds ten numbered integer-resource identifiers as reassignable static ints, strictly ascending
 * from integer_1 to integer_10 so none repeats; each still needs a resource lookup to yield its
 * integer.
 */
package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class IntegerIds {
  public static int integer_1 = 2131230877;
  public static int integer_2 = 2131230938;
  public static int integer_3 = 2131230978;
  public static int integer_4 = 2131230980;
  public static int integer_5 = 2131230988;
  public static int integer_6 = 2131230989;
  public static int integer_7 = 2131230990;
  public static int integer_8 = 2131230999;
  public static int integer_9 = 2131231002;
  public static int integer_10 = 2131231024;
}
