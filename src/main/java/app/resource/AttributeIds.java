/*
 * Holds two kinds of public static data: int arrays of attribute resource ids, and int fields
 * holding zero-based positions inside those arrays. Nothing in the code links a position field to
 * its array, so a position reads the intended entry only while that array keeps its order and
 * length. Every array written with number literals lists its ids in strictly ascending order, and
 * several ids recur in more than one array at different positions. The alert dialog part at the
 * end builds its array from material library attribute ids and takes four of its positions from
 * that library's styleable indices.
 */
package app.resource;

/**
 * Attribute resource id arrays and the indices of single attributes within them.
 */
public abstract class AttributeIds {
  /**
   * None of these fields is final, so none is a compile-time constant: none can serve as a switch
   * case label, and an assignment anywhere changes the value for every later reader. Values repeat
   * across fields (ATTR_A1 and ATTR_A3 are both 6), so equal values do not mean equal attributes.
   */
  public static int ATTR_A = 10;
  public static int ATTR_A0 = 17;
  public static int ATTR_A1 = 6;
  public static int ATTR_A2 = 11;
  public static int ATTR_A3 = 6;
  public static int ATTR_A4 = 1;
  public static int ATTR_A5 = 7;
  /**
   * ATTR_A6 through ATTR_Z6 take consecutive values 21 to 46, one per letter. Values from 42 up
   * (ATTR_V6 to ATTR_Z6) lie past the end of the 42-entry ATTRS_j0, and of the arrays below only
   * ATTRS_e6 has room for them.
   */
  public static int ATTR_A6 = 21;
  public static int ATTR_B = 11;
  public static int ATTR_B0 = 18;
  public static int ATTR_B1 = 7;
  public static int ATTR_B2 = 12;
  public static int ATTR_B3 = 7;
  public static int ATTR_B4 = 2;
  public static int ATTR_B5 = 8;
  public static int ATTR_B6 = 22;
  /**
   * The uppercase fields ending in 7 start from 0 (B7 = 0, C7 = 1, D7 = 2), while the lowercase
   * fields ending in 7 start at 47, so the suffix alone does not give a field's range.
   */
  public static int ATTR_B7 = 0;
  public static int ATTR_C = 12;
  public static int ATTR_C0 = 19;
  public static int ATTR_C1 = 8;
  public static int ATTR_C2 = 13;
  public static int ATTR_C3 = 11;
  public static int ATTR_C4 = 3;
  public static int ATTR_C5 = 9;
  public static int ATTR_C6 = 23;
  public static int ATTR_C7 = 1;
  public static int ATTR_D = 13;
  public static int ATTR_D0 = 20;
  public static int ATTR_D1 = 9;
  public static int ATTR_D2 = 14;
  public static int ATTR_D3 = 12;
  public static int ATTR_D4 = 4;
  public static int ATTR_D6 = 24;
  public static int ATTR_D7 = 2;
  public static int ATTR_E = 14;
  public static int ATTR_E0 = 21;
  public static int ATTR_E1 = 10;
  public static int ATTR_E2 = 15;
  public static int ATTR_E4 = 5;
  public static int ATTR_E6 = 25;
  public static int ATTR_F = 15;
  public static int ATTR_F0 = 22;
  public static int ATTR_F1 = 11;
  public static int ATTR_F2 = 16;
  /**
   * ATTR_F3 to ATTR_J3 count 0 to 4, ATTR_K3 resumes at 6, and ATTR_R3 drops back to 0, so within
   * one suffix the values restart rather than continue across the alphabet.
   */
  public static int ATTR_F3 = 0;
  public static int ATTR_F4 = 6;
  public static int ATTR_F5 = 2;
  public static int ATTR_F6 = 26;
  public static int ATTR_G0 = 23;
  public static int ATTR_G1 = 12;
  public static int ATTR_G2 = 17;
  public static int ATTR_G3 = 1;
  public static int ATTR_G4 = 7;
  public static int ATTR_G5 = 3;
  public static int ATTR_G6 = 27;
  public static int ATTR_H0 = 24;
  public static int ATTR_H1 = 15;
  public static int ATTR_H2 = 18;
  public static int ATTR_H3 = 2;
  public static int ATTR_H4 = 8;
  public static int ATTR_H5 = 4;
  public static int ATTR_H6 = 28;
  public static int ATTR_I0 = 25;
  public static int ATTR_I1 = 16;
  public static int ATTR_I2 = 19;
  public static int ATTR_I3 = 3;
  public static int ATTR_I4 = 9;
  public static int ATTR_I5 = 5;
  public static int ATTR_I6 = 29;
  /**
   * ATTR_J to ATTR_Z count 0 to 16, one letter at a time, while ATTR_A to ATTR_F, declared
   * earlier, hold 10 to 15; ATTR_A and ATTR_T are both 10, so two fields with one value can still
   * address different arrays.
   */
  public static int ATTR_J = 0;
  public static int ATTR_J0 = 26;
  public static int ATTR_J2 = 21;
  public static int ATTR_J3 = 4;
  public static int ATTR_J4 = 10;
  public static int ATTR_J5 = 6;
  public static int ATTR_J6 = 30;
  public static int ATTR_K = 1;
  public static int ATTR_K0 = 27;
  public static int ATTR_K1 = 0;
  public static int ATTR_K2 = 22;
  public static int ATTR_K3 = 6;
  public static int ATTR_K4 = 11;
  public static int ATTR_K6 = 31;
  public static int ATTR_L = 2;
  public static int ATTR_L0 = 28;
  public static int ATTR_L2 = 23;
  public static int ATTR_L3 = 7;
  public static int ATTR_L4 = 12;
  public static int ATTR_L6 = 32;
  public static int ATTR_M = 3;
  public static int ATTR_M0 = 29;
  public static int ATTR_M3 = 8;
  public static int ATTR_M4 = 13;
  public static int ATTR_M6 = 33;
  public static int ATTR_N = 4;
  public static int ATTR_N0 = 30;
  public static int ATTR_N2 = 0;
  public static int ATTR_N3 = 9;
  public static int ATTR_N4 = 14;
  public static int ATTR_N5 = 0;
  public static int ATTR_N6 = 34;
  public static int ATTR_O = 5;
  public static int ATTR_O0 = 31;
  public static int ATTR_O1 = 0;
  public static int ATTR_O2 = 1;
  public static int ATTR_O3 = 10;
  public static int ATTR_O4 = 15;
  public static int ATTR_O5 = 1;
  public static int ATTR_O6 = 35;
  public static int ATTR_P = 6;
  public static int ATTR_P0 = 32;
  public static int ATTR_P1 = 1;
  public static int ATTR_P2 = 2;
  public static int ATTR_P4 = 16;
  public static int ATTR_P5 = 2;
  public static int ATTR_P6 = 36;
  public static int ATTR_Q = 7;
  public static int ATTR_Q0 = 33;
  public static int ATTR_Q1 = 2;
  public static int ATTR_Q2 = 3;
  public static int ATTR_Q4 = 17;
  public static int ATTR_Q5 = 3;
  public static int ATTR_Q6 = 37;
  public static int ATTR_R = 8;
  public static int ATTR_R0 = 34;
  public static int ATTR_R2 = 4;
  public static int ATTR_R3 = 0;
  public static int ATTR_R4 = 18;
  public static int ATTR_R5 = 4;
  public static int ATTR_R6 = 38;
  public static int ATTR_S = 9;
  public static int ATTR_S0 = 35;
  public static int ATTR_S2 = 5;
  public static int ATTR_S3 = 1;
  public static int ATTR_S4 = 19;
  public static int ATTR_S5 = 5;
  public static int ATTR_S6 = 39;
  public static int ATTR_T = 10;
  public static int ATTR_T0 = 36;
  public static int ATTR_T1 = 0;
  public static int ATTR_T3 = 2;
  public static int ATTR_T4 = 20;
  public static int ATTR_T5 = 6;
  public static int ATTR_T6 = 40;
  public static int ATTR_U = 11;
  public static int ATTR_U0 = 37;
  public static int ATTR_U1 = 1;
  public static int ATTR_U2 = 0;
  public static int ATTR_U3 = 3;
  public static int ATTR_U4 = 21;
  public static int ATTR_U5 = 7;
  public static int ATTR_U6 = 41;
  public static int ATTR_V = 12;
  public static int ATTR_V0 = 39;
  public static int ATTR_V1 = 2;
  public static int ATTR_V2 = 2;
  public static int ATTR_V4 = 22;
  public static int ATTR_V5 = 8;
  public static int ATTR_V6 = 42;
  public static int ATTR_W = 13;
  public static int ATTR_W0 = 40;
  public static int ATTR_W1 = 3;
  public static int ATTR_W2 = 4;
  public static int ATTR_W3 = 0;
  public static int ATTR_W4 = 23;
  public static int ATTR_W5 = 9;
  public static int ATTR_W6 = 43;
  public static int ATTR_X = 14;
  public static int ATTR_X0 = 41;
  public static int ATTR_X1 = 4;
  public static int ATTR_X2 = 7;
  public static int ATTR_X3 = 1;
  public static int ATTR_X4 = 24;
  public static int ATTR_X6 = 44;
  public static int ATTR_Y = 15;
  public static int ATTR_Y4 = 25;
  public static int ATTR_Y5 = 0;
  public static int ATTR_Y6 = 45;
  public static int ATTR_Z = 16;
  public static int ATTR_Z2 = 1;
  public static int ATTR_Z3 = 0;
  public static int ATTR_Z4 = 26;
  public static int ATTR_Z6 = 46;
  public static int ATTR_a0 = 17;
  public static int ATTR_a1 = 0;
  public static int ATTR_a2 = 0;
  public static int ATTR_a3 = 2;
  public static int ATTR_a4 = 1;
  public static int ATTR_a5 = 27;
  /**
   * ATTR_a7 = 47 begins a run that rises by one per letter up to ATTR_p7 = 62, so each needs an
   * array with at least 48 entries. In ATTRS_e6, index 47 holds 2130969211 and index 62 holds
   * 2130969637.
   */
  public static int ATTR_a7 = 47;
  public static int ATTR_b = 0;
  public static int ATTR_b0 = 18;
  public static int ATTR_b1 = 1;
  public static int ATTR_b2 = 1;
  public static int ATTR_b3 = 3;
  public static int ATTR_b5 = 28;
  public static int ATTR_b7 = 48;
  public static int ATTR_c = 1;
  public static int ATTR_c0 = 19;
  public static int ATTR_c1 = 2;
  public static int ATTR_c2 = 2;
  public static int ATTR_c3 = 4;
  public static int ATTR_c4 = 0;
  public static int ATTR_c5 = 29;
  public static int ATTR_c7 = 49;
  public static int ATTR_d = 2;
  public static int ATTR_d0 = 20;
  public static int ATTR_d1 = 3;
  public static int ATTR_d2 = 3;
  public static int ATTR_d3 = 5;
  public static int ATTR_d4 = 1;
  public static int ATTR_d5 = 32;
  public static int ATTR_d6 = 0;
  public static int ATTR_d7 = 50;
  public static int ATTR_e = 3;
  public static int ATTR_e0 = 21;
  public static int ATTR_e1 = 4;
  public static int ATTR_e2 = 4;
  public static int ATTR_e3 = 7;
  public static int ATTR_e5 = 33;
  public static int ATTR_e7 = 51;
  public static int ATTR_f = 4;
  public static int ATTR_f0 = 22;
  public static int ATTR_f3 = 8;
  public static int ATTR_f5 = 34;
  public static int ATTR_f6 = 0;
  public static int ATTR_f7 = 52;
  public static int ATTR_g = 5;
  public static int ATTR_g0 = 24;
  public static int ATTR_g1 = 0;
  public static int ATTR_g3 = 9;
  public static int ATTR_g4 = 0;
  public static int ATTR_g5 = 35;
  public static int ATTR_g6 = 1;
  public static int ATTR_g7 = 53;
  public static int ATTR_h = 6;
  public static int ATTR_h1 = 1;
  public static int ATTR_h2 = 0;
  public static int ATTR_h3 = 10;
  public static int ATTR_h4 = 1;
  public static int ATTR_h5 = 36;
  public static int ATTR_h6 = 2;
  public static int ATTR_h7 = 54;
  public static int ATTR_i = 7;
  public static int ATTR_i0 = 0;
  public static int ATTR_i2 = 1;
  public static int ATTR_i4 = 2;
  public static int ATTR_i5 = 37;
  public static int ATTR_i6 = 3;
  public static int ATTR_i7 = 55;
  public static int ATTR_j = 8;
  public static int ATTR_j1 = 0;
  public static int ATTR_j2 = 2;
  public static int ATTR_j3 = 0;
  public static int ATTR_j4 = 3;
  public static int ATTR_j6 = 4;
  public static int ATTR_j7 = 56;
  public static int ATTR_k0 = 0;
  public static int ATTR_k1 = 1;
  public static int ATTR_k2 = 3;
  public static int ATTR_k3 = 1;
  public static int ATTR_k4 = 4;
  public static int ATTR_k5 = 0;
  public static int ATTR_k6 = 5;
  public static int ATTR_k7 = 57;
  public static int ATTR_l0 = 1;
  public static int ATTR_l1 = 2;
  public static int ATTR_l2 = 4;
  public static int ATTR_l3 = 2;
  public static int ATTR_l6 = 6;
  public static int ATTR_l7 = 58;
  public static int ATTR_m = 0;
  public static int ATTR_m0 = 3;
  public static int ATTR_m2 = 5;
  public static int ATTR_m3 = 3;
  public static int ATTR_m4 = 0;
  public static int ATTR_m6 = 7;
  public static int ATTR_m7 = 59;
  public static int ATTR_n = 1;
  public static int ATTR_n0 = 4;
  public static int ATTR_n2 = 6;
  public static int ATTR_n3 = 4;
  public static int ATTR_n4 = 1;
  public static int ATTR_n5 = 0;
  public static int ATTR_n6 = 8;
  public static int ATTR_n7 = 60;
  public static int ATTR_o = 2;
  public static int ATTR_o0 = 5;
  public static int ATTR_o3 = 5;
  public static int ATTR_o4 = 2;
  public static int ATTR_o6 = 9;
  public static int ATTR_o7 = 61;
  public static int ATTR_p0 = 6;
  public static int ATTR_p2 = 0;
  public static int ATTR_p3 = 6;
  public static int ATTR_p5 = 0;
  public static int ATTR_p6 = 10;
  public static int ATTR_p7 = 62;
  public static int ATTR_q0 = 7;
  public static int ATTR_q2 = 1;
  public static int ATTR_q3 = 7;
  public static int ATTR_q6 = 11;
  /**
   * From here on the fields ending in 7 (ATTR_q7 to ATTR_z7) hold 65 or more. Among the arrays
   * below, only ATTRS_e6 (75 entries) is long enough for them.
   */
  public static int ATTR_q7 = 65;
  public static int ATTR_r = 1;
  public static int ATTR_r0 = 8;
  public static int ATTR_r1 = 0;
  public static int ATTR_r2 = 2;
  public static int ATTR_r3 = 8;
  public static int ATTR_r4 = 0;
  public static int ATTR_r6 = 12;
  public static int ATTR_r7 = 66;
  public static int ATTR_s = 2;
  public static int ATTR_s0 = 9;
  public static int ATTR_s1 = 1;
  public static int ATTR_s2 = 3;
  public static int ATTR_s3 = 9;
  public static int ATTR_s4 = 1;
  public static int ATTR_s6 = 13;
  public static int ATTR_s7 = 67;
  public static int ATTR_t = 3;
  public static int ATTR_t0 = 10;
  public static int ATTR_t2 = 4;
  public static int ATTR_t4 = 2;
  public static int ATTR_t5 = 0;
  public static int ATTR_t6 = 14;
  public static int ATTR_t7 = 68;
  public static int ATTR_u = 4;
  public static int ATTR_u0 = 11;
  public static int ATTR_u1 = 0;
  public static int ATTR_u2 = 5;
  public static int ATTR_u3 = 0;
  public static int ATTR_u4 = 3;
  public static int ATTR_u5 = 1;
  public static int ATTR_u6 = 15;
  public static int ATTR_u7 = 69;
  public static int ATTR_v = 5;
  public static int ATTR_v0 = 12;
  public static int ATTR_v1 = 1;
  public static int ATTR_v2 = 6;
  public static int ATTR_v3 = 1;
  public static int ATTR_v4 = 4;
  public static int ATTR_v5 = 2;
  public static int ATTR_v6 = 16;
  public static int ATTR_v7 = 70;
  public static int ATTR_w = 6;
  public static int ATTR_w0 = 13;
  public static int ATTR_w1 = 2;
  public static int ATTR_w2 = 7;
  public static int ATTR_w3 = 2;
  public static int ATTR_w5 = 3;
  public static int ATTR_w6 = 17;
  public static int ATTR_w7 = 71;
  public static int ATTR_x = 7;
  public static int ATTR_x0 = 14;
  public static int ATTR_x1 = 3;
  public static int ATTR_x2 = 8;
  public static int ATTR_x3 = 3;
  public static int ATTR_x5 = 4;
  public static int ATTR_x6 = 18;
  public static int ATTR_x7 = 72;
  public static int ATTR_y = 8;
  public static int ATTR_y0 = 15;
  public static int ATTR_y1 = 4;
  public static int ATTR_y2 = 9;
  public static int ATTR_y3 = 4;
  public static int ATTR_y5 = 5;
  public static int ATTR_y6 = 19;
  public static int ATTR_y7 = 73;
  public static int ATTR_z = 9;
  public static int ATTR_z0 = 16;
  public static int ATTR_z1 = 5;
  public static int ATTR_z2 = 10;
  public static int ATTR_z3 = 5;
  public static int ATTR_z5 = 6;
  public static int ATTR_z6 = 20;
  /**
   * 74 is the last index of the 75-entry ATTRS_e6, which holds 2130969801 there; any value above
   * 74 would be out of range for every array in this class.
   */
  public static int ATTR_z7 = 74;

  /**
   * The index fields count positions in these arrays, so entries must stay in place. Inserting an
   * id before an existing one shifts every later entry up by one, and an index that pointed at a
   * shifted entry then reads the id before it. The same id can sit at different positions in
   * different arrays: 2130969052 is index 3 here but index 2 in ATTRS_G.
   */
  public static int[] ATTRS_a = new int[]{
      16842964,
      16843919,
      16844096,
      2130969052,
      2130969087,
      2130969384,
      2130969385,
      2130969386,
      2130969781
  };
  /**
   * Four entries, so only indices 0 to 3 are in range; reading index 4 or more straight from this
   * array throws ArrayIndexOutOfBoundsException.
   */
  public static int[] ATTRS_k = new int[]{
      2130969772,
      2130969773,
      2130969777,
      2130969778
  };
  public static int[] ATTRS_l = new int[]{
      2130969380,
      2130969381,
      2130969382
  };
  /**
   * 28 entries, indices 0 to 27; the last two ids, 2130970031 and 2130970030, sit at 27 and 26.
   */
  public static int[] ATTRS_p = new int[]{
      2130968649,
      2130968661,
      2130968671,
      2130968672,
      2130968673,
      2130968674,
      2130968675,
      2130968676,
      2130968678,
      2130968679,
      2130968680,
      2130968681,
      2130968682,
      2130968683,
      2130968684,
      2130968685,
      2130968686,
      2130968687,
      2130968688,
      2130969221,
      2130969222,
      2130969307,
      2130969475,
      2130969479,
      2130969568,
      2130969570,
      2130970030,
      2130970031
  };
  /**
   * 16 entries, indices 0 to 15. 2130969249 sits at index 3 here and also at index 3 in ATTRS_Y1,
   * which is one of the few cases where a shared id has the same position in two arrays.
   */
  public static int[] ATTRS_q = new int[]{
      16843065,
      2130969206,
      2130969246,
      2130969249,
      2130969254,
      2130969492,
      2130969718,
      2130969720,
      2130969989,
      2130969992,
      2130970009,
      2130970040,
      2130970046,
      2130970048,
      2130970049,
      2130970050
  };
  /**
   * 17 entries, indices 0 to 16. 2130969584 is index 13 here, index 18 in ATTRS_I and index 4 in
   * ATTRS_R1, so an index taken for one of these arrays reads a different id when applied to
   * another.
   */
  public static int[] ATTRS_G = new int[]{
      2130968623,
      2130968669,
      2130969052,
      2130969121,
      2130969122,
      2130969123,
      2130969124,
      2130969125,
      2130969126,
      2130969127,
      2130969210,
      2130969486,
      2130969559,
      2130969584,
      2130969586,
      2130969587,
      2130969663
  };
  public static int[] ATTRS_H = new int[]{
      16843072,
      2130968909,
      2130969269,
      2130969693,
      2130969704
  };
  /**
   * 25 entries, indices 0 to 24. The first five ids match the first five of ATTRS_E5 in the same
   * order, so indices 0 to 4 read the same id in either array. Index 5 differs: it holds
   * 2130968696 here and 2130968954 in ATTRS_E5.
   */
  public static int[] ATTRS_I = new int[]{
      16843039,
      16843040,
      16843840,
      2130968669,
      2130968695,
      2130968696,
      2130968697,
      2130968698,
      2130968699,
      2130968700,
      2130968702,
      2130968703,
      2130968704,
      2130968705,
      2130969193,
      2130969413,
      2130969414,
      2130969415,
      2130969584,
      2130969586,
      2130969587,
      2130969591,
      2130969693,
      2130969704,
      2130969717
  };
  /**
   * The eleven ids are consecutive, so index i holds 2130968755 + i; for example, index 10 holds
   * 2130968765.
   */
  public static int[] ATTRS_h0 = new int[]{
      2130968755,
      2130968756,
      2130968757,
      2130968758,
      2130968759,
      2130968760,
      2130968761,
      2130968762,
      2130968763,
      2130968764,
      2130968765
  };
  /**
   * 42 entries, indices 0 to 41. This is the second longest array after ATTRS_e6, and ATTRS_K5 has
   * 41, so any index above 41 is in range only for ATTRS_e6.
   */
  public static int[] ATTRS_j0 = new int[]{
      16842804,
      16842901,
      16842904,
      16842923,
      16843039,
      16843087,
      16843237,
      2130968776,
      2130968777,
      2130968781,
      2130968782,
      2130968785,
      2130968786,
      2130968787,
      2130968789,
      2130968790,
      2130968791,
      2130968792,
      2130968793,
      2130968794,
      2130968795,
      2130968800,
      2130968801,
      2130968802,
      2130968804,
      2130968820,
      2130968821,
      2130968822,
      2130968823,
      2130968824,
      2130968825,
      2130968826,
      2130969071,
      2130969207,
      2130969225,
      2130969231,
      2130969666,
      2130969693,
      2130969704,
      2130969723,
      2130969909,
      2130969924
  };
  public static int[] ATTRS_Y0 = new int[]{
      2130968775,
      2130968796,
      2130968797,
      2130968798,
      2130969690,
      2130969736,
      2130969738
  };
  public static int[] ATTRS_Z0 = new int[]{
      2130969245,
      2130969248,
      2130969250,
      2130969252,
      2130969253
  };
  public static int[] ATTRS_f1 = new int[]{
      2130968816,
      2130968819
  };
  public static int[] ATTRS_i1 = new int[]{
      2130968817,
      2130969447,
      2130969691
  };
  /**
   * 33 entries, indices 0 to 32. It opens with six consecutive ids, so indices 0 to 5 hold
   * 2130968832 to 2130968837.
   */
  public static int[] ATTRS_m1 = new int[]{
      2130968832,
      2130968833,
      2130968834,
      2130968835,
      2130968836,
      2130968837,
      2130968950,
      2130969098,
      2130969099,
      2130969100,
      2130969101,
      2130969102,
      2130969103,
      2130969104,
      2130969105,
      2130969106,
      2130969107,
      2130969108,
      2130969120,
      2130969187,
      2130969478,
      2130969674,
      2130969676,
      2130969782,
      2130969793,
      2130969795,
      2130969959,
      2130969961,
      2130969962,
      2130969969,
      2130969970,
      2130969973,
      2130969976
  };
  public static int[] ATTRS_n1 = new int[]{
      2130969318,
      2130969319
  };
  public static int[] ATTRS_o1 = new int[]{
      2130968669,
      2130969584,
      2130969591
  };
  public static int[] ATTRS_p1 = new int[]{
      2130968831,
      2130969052,
      2130969110,
      2130969111,
      2130969207,
      2130969723,
      2130969728
  };
  /**
   * Two entries, indices 0 and 1. The one id in ATTRS_J1 is the id at index 0 here.
   */
  public static int[] ATTRS_q1 = new int[]{
      2130968693,
      2130968694
  };
  /**
   * 17 entries, indices 0 to 16.
   */
  public static int[] ATTRS_t1 = new int[]{
      16842766,
      2130968669,
      2130968670,
      2130968709,
      2130969052,
      2130969071,
      2130969128,
      2130969129,
      2130969207,
      2130969223,
      2130969477,
      2130969639,
      2130969666,
      2130969693,
      2130969704,
      2130969723,
      2130970025
  };
  /**
   * A single entry, so 0 is the only index in range.
   */
  public static int[] ATTRS_J1 = new int[]{
      2130968693
  };
  public static int[] ATTRS_L1 = new int[]{
      2130968669,
      2130969411,
      2130969413,
      2130969414,
      2130969415
  };
  public static int[] ATTRS_M1 = new int[]{
      2130969218,
      2130969389
  };
  public static int[] ATTRS_N1 = new int[]{
      16843017,
      16843264,
      2130969189
  };
  public static int[] ATTRS_R1 = new int[]{
      2130969411,
      2130969413,
      2130969414,
      2130969415,
      2130969584,
      2130969586,
      2130969587,
      2130969589,
      2130969591
  };
  /**
   * Five entries. Its last id, 2130970008, is also the last entry of ATTRS_K5, where it sits at
   * index 40.
   */
  public static int[] ATTRS_S1 = new int[]{
      2130969244,
      2130969251,
      2130970005,
      2130970007,
      2130970008
  };
  public static int[] ATTRS_Y1 = new int[]{
      2130968917,
      2130968918,
      2130968933,
      2130969249,
      2130969253
  };
  public static int[] ATTRS_Z1 = new int[]{
      2130968662,
      2130968663,
      2130968664,
      2130968665,
      2130968669
  };
  /**
   * Six consecutive ids, so index i holds 2130969416 + i.
   */
  public static int[] ATTRS_f2 = new int[]{
      2130969416,
      2130969417,
      2130969418,
      2130969419,
      2130969420,
      2130969421
  };
  public static int[] ATTRS_g2 = new int[]{
      16843296,
      16843916,
      2130969042,
      2130969731,
      2130969732,
      2130969733,
      2130969734
  };
  /**
   * 24 entries, indices 0 to 23. Indices 2 to 5 here hold the same four ids as indices 0 to 3 of
   * ATTRS_i3, so each position here is two more than the matching one there.
   */
  public static int[] ATTRS_o2 = new int[]{
      16842964,
      16843014,
      16843191,
      16843192,
      16843193,
      16843194,
      16843237,
      2130968669,
      2130968670,
      2130968960,
      2130969052,
      2130969224,
      2130969226,
      2130969228,
      2130969229,
      2130969232,
      2130969233,
      2130969578,
      2130969666,
      2130969693,
      2130969704,
      2130969784,
      2130969785,
      2130969975
  };
  /**
   * ATTRS_M2 and ATTRS_T2 both open with 16842766 and 16843027 at indices 0 and 1, but index 2
   * differs: 2130968742 here and 2130968774 there.
   */
  public static int[] ATTRS_M2 = new int[]{
      16842766,
      16843027,
      2130968742,
      2130969257,
      2130969693,
      2130969704
  };
  public static int[] ATTRS_T2 = new int[]{
      16842766,
      16843027,
      2130968774,
      2130969257,
      2130969690,
      2130969693,
      2130969704,
      2130969738
  };
  public static int[] ATTRS_Y2 = new int[]{
      16843277,
      2130968669,
      2130968990,
      2130968991,
      2130968992,
      2130968993,
      2130969566,
      2130969650,
      2130970064,
      2130970065,
      2130970066
  };
  public static int[] ATTRS_i3 = new int[]{
      16843191,
      16843192,
      16843193,
      16843194,
      2130969266,
      2130969280,
      2130969281,
      2130969288,
      2130969289,
      2130969294
  };
  public static int[] ATTRS_t3 = new int[]{
      16843237,
      2130968750,
      2130968776,
      2130968778,
      2130968779,
      2130968780,
      2130968781,
      2130969666,
      2130969693,
      2130969704,
      2130969774,
      2130969784,
      2130969785
  };
  /**
   * Eleven entries, indices 0 to 10. ATTRS_V3 holds this array's index 5 and index 10 ids,
   * 2130968745 and 2130970027, at its own indices 0 and 1.
   */
  public static int[] ATTRS_E3 = new int[]{
      16843015,
      2130968734,
      2130968736,
      2130968738,
      2130968739,
      2130968745,
      2130968766,
      2130968783,
      2130969075,
      2130969082,
      2130970027
  };
  public static int[] ATTRS_P3 = new int[]{
      2130969775,
      2130969776
  };
  public static int[] ATTRS_Q3 = new int[]{
      2130969017,
      2130969019,
      2130969020,
      2130969022,
      2130969309
  };
  public static int[] ATTRS_V3 = new int[]{
      2130968745,
      2130970027
  };
  /**
   * Holds only the pair 2130969693, 2130969704 at 0 and 1. The same pair appears adjacent and in
   * this order in other arrays, at 3 and 4 in ATTRS_H, at 22 and 23 in ATTRS_I, and at 63 and 64
   * in ATTRS_e6.
   */
  public static int[] ATTRS_Y3 = new int[]{
      2130969693,
      2130969704
  };
  public static int[] ATTRS_b4 = new int[]{
      2130968987,
      2130969783
  };
  /**
   * Seven entries: ids 2130969934 to 2130969937 at indices 0 to 3, then 2130969994 to 2130969996
   * at indices 4 to 6.
   */
  public static int[] ATTRS_e4 = new int[]{
      2130969934,
      2130969935,
      2130969936,
      2130969937,
      2130969994,
      2130969995,
      2130969996
  };
  public static int[] ATTRS_f4 = new int[]{
      16843958,
      16844144,
      16844159,
      2130969185,
      2130969388
  };
  /**
   * ATTRS_l4 ends with the same two ids as ATTRS_f4, 2130969388 and the one before it. They sit at
   * indices 1 and 2 here and at indices 2 and 4 in ATTRS_f4.
   */
  public static int[] ATTRS_l4 = new int[]{
      16842804,
      16844159,
      2130969388
  };
  public static int[] ATTRS_p4 = new int[]{
      2130968669,
      2130968818,
      2130969298
  };
  public static int[] ATTRS_q4 = new int[]{
      2130969408,
      2130969410,
      2130969559,
      2130969794,
      2130969960
  };
  public static int[] ATTRS_w4 = new int[]{
      16843093,
      16843097,
      16843173,
      2130969088,
      2130969089,
      2130969090,
      2130969091,
      2130969092,
      2130969095,
      2130969109,
      2130969412,
      2130969693
  };
  public static int[] ATTRS_x4 = new int[]{
      2130968616,
      2130968669,
      2130969052,
      2130969219,
      2130969220,
      2130969227,
      2130969264,
      2130969265,
      2130969267,
      2130969270,
      2130969272,
      2130969273,
      2130969277,
      2130969278,
      2130969279,
      2130969291,
      2130969292,
      2130969293,
      2130969294,
      2130969302,
      2130969303,
      2130969306,
      2130969483,
      2130969485
  };
  public static int[] ATTRS_y4 = new int[]{
      2130968830,
      2130968942,
      2130969087,
      2130969094,
      2130969096,
      2130969097,
      2130969199,
      2130969200,
      2130969275,
      2130969287,
      2130969487,
      2130969584,
      2130969589,
      2130969591,
      2130969677,
      2130969693,
      2130969704,
      2130969791
  };
  /**
   * 38 entries, indices 0 to 37. This is the fourth longest array after ATTRS_e6, ATTRS_j0 and
   * ATTRS_K5.
   */
  public static int[] ATTRS_z4 = new int[]{
      16842931,
      16842964,
      16842973,
      16843039,
      2130968712,
      2130969019,
      2130969020,
      2130969040,
      2130969052,
      2130969068,
      2130969199,
      2130969265,
      2130969268,
      2130969271,
      2130969272,
      2130969273,
      2130969274,
      2130969279,
      2130969280,
      2130969281,
      2130969282,
      2130969283,
      2130969284,
      2130969285,
      2130969286,
      2130969290,
      2130969292,
      2130969294,
      2130969295,
      2130969485,
      2130969693,
      2130969704,
      2130969770,
      2130969787,
      2130969788,
      2130969789,
      2130969790,
      2130969984
  };
  /**
   * A single entry. The same id, 2130969447, is index 1 of ATTRS_i1.
   */
  public static int[] ATTRS_j5 = new int[]{
      2130969447
  };
  public static int[] ATTRS_l5 = new int[]{
      2130969493,
      2130970029
  };
  public static int[] ATTRS_m5 = new int[]{
      2130969258
  };
  public static int[] ATTRS_o5 = new int[]{
      2130968701
  };
  public static int[] ATTRS_q5 = new int[]{
      16842804,
      16843039,
      16843087,
      16843088,
      2130968669,
      2130968995,
      2130968998,
      2130969052,
      2130969188,
      2130969208,
      2130969384,
      2130969385,
      2130969559,
      2130969784,
      2130969785,
      2130969906,
      2130969958
  };
  /**
   * 29 entries, indices 0 to 28.
   */
  public static int[] ATTRS_r5 = new int[]{
      16842804,
      16842970,
      16843039,
      16843087,
      16843088,
      16843296,
      16843364,
      2130968638,
      2130968639,
      2130968652,
      2130968659,
      2130968669,
      2130968820,
      2130968908,
      2130968997,
      2130969194,
      2130969199,
      2130969208,
      2130969234,
      2130969311,
      2130969646,
      2130969647,
      2130969678,
      2130969679,
      2130969680,
      2130969792,
      2130969802,
      2130970026,
      2130970038
  };
  /**
   * Ten entries. Indices 0 to 4 hold 2130968955 + index, but 2130968960 is not among them, so from
   * index 5 on the entry is 2130968956 + index; for example, index 9 holds 2130968965.
   */
  public static int[] ATTRS_s5 = new int[]{
      2130968955,
      2130968956,
      2130968957,
      2130968958,
      2130968959,
      2130968961,
      2130968962,
      2130968963,
      2130968964,
      2130968965
  };
  /**
   * Eleven entries. Indices 0 to 6 hold the consecutive ids 2130968943 to 2130968949, and indices
   * 7 to 10 hold four ids that also occur in several other arrays.
   */
  public static int[] ATTRS_D5 = new int[]{
      2130968943,
      2130968944,
      2130968945,
      2130968946,
      2130968947,
      2130968948,
      2130968949,
      2130969693,
      2130969704,
      2130969784,
      2130969785
  };
  public static int[] ATTRS_E5 = new int[]{
      16843039,
      16843040,
      16843840,
      2130968669,
      2130968695,
      2130968954,
      2130969693,
      2130969704
  };
  /**
   * 41 entries, indices 0 to 40, ending with 2130970008, which is also the last entry of ATTRS_S1.
   */
  public static int[] ATTRS_K5 = new int[]{
      16842766,
      16842788,
      16842948,
      16843078,
      16843486,
      16843487,
      2130968767,
      2130969197,
      2130969198,
      2130969301,
      2130969304,
      2130969494,
      2130969931,
      2130969932,
      2130969933,
      2130969938,
      2130969939,
      2130969940,
      2130969944,
      2130969945,
      2130969946,
      2130969947,
      2130969948,
      2130969952,
      2130969953,
      2130969954,
      2130969955,
      2130969989,
      2130969990,
      2130969991,
      2130969993,
      2130969997,
      2130969998,
      2130969999,
      2130970000,
      2130970001,
      2130970002,
      2130970003,
      2130970004,
      2130970006,
      2130970008
  };
  public static int[] ATTRS_L5 = new int[]{
      2130969741,
      2130969742,
      2130969743
  };
  public static int[] ATTRS_M5 = new int[]{
      16843039,
      2130968614,
      2130968641,
      2130968666,
      2130968669,
      2130968670,
      2130969052,
      2130969473,
      2130969693,
      2130969704
  };
  public static int[] ATTRS_X5 = new int[]{
      2130970052
  };
  /**
   * A single entry, 2130970027, which is also the last entry of both ATTRS_E3 and ATTRS_V3.
   */
  public static int[] ATTRS_Z5 = new int[]{
      2130970027
  };
  public static int[] ATTRS_a6 = new int[]{
      16842754,
      16842994,
      16843087
  };
  /**
   * 27 entries. Indices 0 to 21 hold 2130969814 + index, but 2130969836 and 2130969839 are absent,
   * so indices 22 and 23 hold 2130969837 and 2130969838, and indices 24 to 26 hold 2130969840 to
   * 2130969842.
   */
  public static int[] ATTRS_b6 = new int[]{
      2130969814,
      2130969815,
      2130969816,
      2130969817,
      2130969818,
      2130969819,
      2130969820,
      2130969821,
      2130969822,
      2130969823,
      2130969824,
      2130969825,
      2130969826,
      2130969827,
      2130969828,
      2130969829,
      2130969830,
      2130969831,
      2130969832,
      2130969833,
      2130969834,
      2130969835,
      2130969837,
      2130969838,
      2130969840,
      2130969841,
      2130969842
  };
  public static int[] ATTRS_c6 = new int[]{
      2130969914
  };
  /**
   * 75 entries, indices 0 to 74, the longest array here. For example, ATTR_q7 = 65 reads
   * 2130969763 here, and ATTR_z7 = 74 reads the last entry, 2130969801. Removing or inserting an
   * entry before index 65 shifts every one of the suffix-7 positions from ATTR_a7 on.
   */
  public static int[] ATTRS_e6 = new int[]{
      16842766,
      16842906,
      16843039,
      16843071,
      16843088,
      16843095,
      16843098,
      2130968717,
      2130968718,
      2130968719,
      2130968720,
      2130968721,
      2130968722,
      2130968723,
      2130968724,
      2130968725,
      2130968726,
      2130968727,
      2130968966,
      2130968967,
      2130968968,
      2130968969,
      2130968970,
      2130968971,
      2130968974,
      2130968975,
      2130969060,
      2130969061,
      2130969062,
      2130969063,
      2130969064,
      2130969065,
      2130969066,
      2130969067,
      2130969076,
      2130969077,
      2130969078,
      2130969079,
      2130969080,
      2130969081,
      2130969083,
      2130969084,
      2130969093,
      2130969202,
      2130969203,
      2130969204,
      2130969205,
      2130969211,
      2130969212,
      2130969213,
      2130969214,
      2130969215,
      2130969595,
      2130969596,
      2130969597,
      2130969598,
      2130969599,
      2130969610,
      2130969611,
      2130969612,
      2130969635,
      2130969636,
      2130969637,
      2130969693,
      2130969704,
      2130969763,
      2130969764,
      2130969765,
      2130969766,
      2130969767,
      2130969768,
      2130969769,
      2130969799,
      2130969800,
      2130969801
  };
  public static int[] ATTRS_A7 = new int[]{
      16842804,
      2130969069,
      2130969070
  };
  /**
   * Nine entries, indices 0 to 8.
   */
  public static int[] ATTRS_E7 = new int[]{
      16842804,
      16842904,
      16842965,
      16842998,
      16843071,
      16843072,
      16843087,
      2130968669,
      2130969722
  };
  /**
   * The alert dialog attributes: material 1.4.0's R.styleable.MaterialAlertDialog holds only the
   * four background insets, so this array is those four followed by backgroundTint, in name
   * order like a generated styleable. The inset indices of R.styleable.MaterialAlertDialog hold
   * for it; backgroundTint is the fifth entry.
   */
  public static int[] alertDialogAttrs = new int[]{
      com.google.android.material.R.attr.backgroundInsetBottom,
      com.google.android.material.R.attr.backgroundInsetEnd,
      com.google.android.material.R.attr.backgroundInsetStart,
      com.google.android.material.R.attr.backgroundInsetTop,
      com.google.android.material.R.attr.backgroundTint
  };
  /**
   * These four take their values from the library's generated styleable indices rather than from
   * literals, so they read the right entries of alertDialogAttrs only while the library numbers
   * those attributes in the same order as the array lists them.
   */
  public static int alertDialogInsetBottom = com.google.android.material.R.styleable.MaterialAlertDialog_backgroundInsetBottom;
  public static int alertDialogInsetEnd = com.google.android.material.R.styleable.MaterialAlertDialog_backgroundInsetEnd;
  public static int alertDialogInsetStart = com.google.android.material.R.styleable.MaterialAlertDialog_backgroundInsetStart;
  public static int alertDialogInsetTop = com.google.android.material.R.styleable.MaterialAlertDialog_backgroundInsetTop;
  /**
   * A literal 4 rather than a library index: it selects the fifth entry of alertDialogAttrs, which
   * is backgroundTint. Reordering that array or adding an entry before backgroundTint leaves this
   * value pointing at a different attribute.
   */
  public static int alertDialogBackgroundColor = 4;
}
