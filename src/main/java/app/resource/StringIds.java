/*
 * Holds twenty-five numbered string-resource identifiers as public static ints that are not final,
 * so any code can reassign one and change it for all later readers. Values rise strictly from
 * string_1 to string_25 with no repeats. The fields hold IDs only, and the text itself comes from
 * a resource lookup such as Context.getString.
 */
package app.resource;

/**
 * Provides access to the generated resource IDs.
 */
public abstract class StringIds {
  public static int string_1 = 2132017222;
  public static int string_2 = 2132017239;
  public static int string_3 = 2132017240;
  public static int string_4 = 2132017241;
  public static int string_5 = 2132017244;
  public static int string_6 = 2132017289;
  public static int string_7 = 2132017292;
  public static int string_8 = 2132017492;
  public static int string_9 = 2132017493;
  public static int string_10 = 2132017494;
  public static int string_11 = 2132017495;
  public static int string_12 = 2132017508;
  public static int string_13 = 2132017509;
  public static int string_14 = 2132017514;
  public static int string_15 = 2132017515;
  public static int string_16 = 2132017523;
  public static int string_17 = 2132017530;
  public static int string_18 = 2132017531;
  public static int string_19 = 2132017532;
  public static int string_20 = 2132017533;
  public static int string_21 = 2132017534;
  public static int string_22 = 2132017535;
  public static int string_23 = 2132017536;
  public static int string_24 = 2132017608;
  public static int string_25 = 2132017719;
}
