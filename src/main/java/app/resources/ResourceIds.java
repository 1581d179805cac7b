/*
 * Holds two kinds of public static constants that callers combine: int arrays of attribute IDs,
 * one per styleable, and int positions within those arrays. A value is meant to be read by pairing
 * an array with an index constant. An index therefore only makes sense against the array it was
 * counted in, and it is valid only while it is smaller than that array's length. No field refers
 * to another, and no name here links an index constant to a particular array. The class has no
 * methods and no state beyond these static fields.
 */
package app.resources;

/**
 * Styleable attribute arrays and the indices of single attributes within them.
 */
public final class ResourceIds {
    /**
     * Every INDEX_ constant is a static final int set from a literal, so it is a compile-time
     * constant that the Java compiler copies into each class that reads it. A changed value takes
     * effect in a caller only after that caller is recompiled. Each value is a zero-based position
     * and is valid only for an array whose length is greater than it. Many constants share a value
     * because each counts within its own array, not across the class.
     */
    public static final int INDEX_A0 = 5;
    /**
     * INDEX_A3 and INDEX_A4 on the next line both hold 6. Equal values do not make two constants
     * interchangeable: each may be meant for a different array, so swapping one for the other is
     * sound only when both are paired with the same array.
     */
    public static final int INDEX_A3 = 6;
    public static final int INDEX_A4 = 6;
    public static final int INDEX_A5 = 8;
    public static final int INDEX_A6 = 2;
    /**
     * A value of 38 needs an array of at least 39 elements. STYLEABLE_u0, with 42, would accept
     * it. STYLEABLE_a, with 29, would throw ArrayIndexOutOfBoundsException instead of returning a
     * default.
     */
    public static final int INDEX_A7 = 38;
    public static final int INDEX_B0 = 6;
    public static final int INDEX_B3 = 7;
    public static final int INDEX_B4 = 7;
    public static final int INDEX_B5 = 9;
    public static final int INDEX_B6 = 3;
    public static final int INDEX_B7 = 39;
    public static final int INDEX_C0 = 7;
    public static final int INDEX_C3 = 8;
    public static final int INDEX_C4 = 8;
    public static final int INDEX_C6 = 4;
    public static final int INDEX_C7 = 40;
    /**
     * Zero addresses the first element. That element exists in every array here except
     * STYLEABLE_d, which is created with length zero, so even index 0 is out of bounds for it.
     */
    public static final int INDEX_D = 0;
    public static final int INDEX_D0 = 8;
    public static final int INDEX_D3 = 9;
    public static final int INDEX_D4 = 9;
    public static final int INDEX_D6 = 5;
    public static final int INDEX_D7 = 41;
    public static final int INDEX_E = 1;
    public static final int INDEX_E0 = 9;
    public static final int INDEX_E4 = 10;
    public static final int INDEX_E6 = 6;
    public static final int INDEX_E7 = 42;
    public static final int INDEX_F = 2;
    public static final int INDEX_F0 = 10;
    /**
     * The constants ending in 3 do not form one running sequence. INDEX_D3 above is 9, INDEX_F3
     * here drops back to 0, and INDEX_M3 further down is 10. A new value in a family cannot be
     * found by adding one to the previous constant.
     */
    public static final int INDEX_F3 = 0;
    public static final int INDEX_F6 = 7;
    public static final int INDEX_F7 = 43;
    public static final int INDEX_G = 3;
    public static final int INDEX_G0 = 11;
    public static final int INDEX_G3 = 1;
    public static final int INDEX_G5 = 0;
    public static final int INDEX_G6 = 8;
    public static final int INDEX_G7 = 44;
    public static final int INDEX_H = 4;
    public static final int INDEX_H0 = 12;
    public static final int INDEX_H3 = 2;
    public static final int INDEX_H4 = 0;
    public static final int INDEX_H5 = 1;
    public static final int INDEX_H6 = 9;
    public static final int INDEX_H7 = 45;
    public static final int INDEX_I = 5;
    public static final int INDEX_I0 = 13;
    public static final int INDEX_I3 = 3;
    public static final int INDEX_I4 = 1;
    public static final int INDEX_I5 = 2;
    public static final int INDEX_I6 = 10;
    public static final int INDEX_I7 = 46;
    public static final int INDEX_J = 6;
    public static final int INDEX_J0 = 14;
    public static final int INDEX_J3 = 4;
    public static final int INDEX_J4 = 2;
    public static final int INDEX_J5 = 3;
    /**
     * INDEX_J6 is 12 while INDEX_I6 just above is 10, and INDEX_K6 below jumps to 14. Stepping
     * through neighbouring names does not step through consecutive positions.
     */
    public static final int INDEX_J6 = 12;
    public static final int INDEX_J7 = 47;
    public static final int INDEX_K0 = 15;
    public static final int INDEX_K3 = 5;
    public static final int INDEX_K4 = 3;
    public static final int INDEX_K5 = 4;
    public static final int INDEX_K6 = 14;
    public static final int INDEX_K7 = 48;
    public static final int INDEX_L0 = 16;
    public static final int INDEX_L2 = 0;
    public static final int INDEX_L3 = 6;
    public static final int INDEX_L4 = 4;
    public static final int INDEX_L5 = 5;
    public static final int INDEX_L7 = 49;
    public static final int INDEX_M = 0;
    public static final int INDEX_M0 = 17;
    public static final int INDEX_M3 = 10;
    public static final int INDEX_M4 = 5;
    public static final int INDEX_M5 = 6;
    public static final int INDEX_M6 = 0;
    public static final int INDEX_M7 = 50;
    public static final int INDEX_N = 1;
    public static final int INDEX_N0 = 18;
    public static final int INDEX_N2 = 0;
    public static final int INDEX_N3 = 11;
    public static final int INDEX_N4 = 6;
    public static final int INDEX_N5 = 7;
    public static final int INDEX_N7 = 51;
    public static final int INDEX_O = 2;
    public static final int INDEX_O0 = 19;
    public static final int INDEX_O1 = 0;
    public static final int INDEX_O2 = 1;
    public static final int INDEX_O4 = 7;
    public static final int INDEX_O6 = 0;
    public static final int INDEX_O7 = 52;
    public static final int INDEX_P = 3;
    public static final int INDEX_P0 = 20;
    public static final int INDEX_P1 = 1;
    public static final int INDEX_P2 = 2;
    public static final int INDEX_P3 = 0;
    public static final int INDEX_P4 = 8;
    public static final int INDEX_P6 = 1;
    public static final int INDEX_P7 = 53;
    public static final int INDEX_Q = 4;
    public static final int INDEX_Q0 = 21;
    public static final int INDEX_Q2 = 3;
    public static final int INDEX_Q3 = 1;
    public static final int INDEX_Q4 = 9;
    public static final int INDEX_Q6 = 2;
    public static final int INDEX_Q7 = 54;
    public static final int INDEX_R = 5;
    public static final int INDEX_R0 = 22;
    public static final int INDEX_R1 = 0;
    public static final int INDEX_R2 = 4;
    public static final int INDEX_R4 = 10;
    public static final int INDEX_R6 = 3;
    /**
     * INDEX_R7 jumps to 57 after INDEX_Q7 at 54, and no constant ending in 7 holds 55 or 56. Any
     * array read with 57 must have at least 58 elements, so the elements at 55 and 56 still exist;
     * they simply have no named index.
     */
    public static final int INDEX_R7 = 57;
    public static final int INDEX_S = 6;
    public static final int INDEX_S0 = 23;
    public static final int INDEX_S1 = 1;
    public static final int INDEX_S2 = 5;
    public static final int INDEX_S3 = 0;
    public static final int INDEX_S4 = 11;
    public static final int INDEX_S6 = 4;
    public static final int INDEX_S7 = 58;
    public static final int INDEX_T = 7;
    public static final int INDEX_T0 = 24;
    public static final int INDEX_T1 = 2;
    public static final int INDEX_T2 = 6;
    public static final int INDEX_T3 = 1;
    public static final int INDEX_T4 = 12;
    public static final int INDEX_T6 = 5;
    public static final int INDEX_T7 = 59;
    public static final int INDEX_U = 8;
    public static final int INDEX_U0 = 25;
    public static final int INDEX_U1 = 3;
    public static final int INDEX_U2 = 7;
    public static final int INDEX_U4 = 13;
    public static final int INDEX_U6 = 6;
    public static final int INDEX_U7 = 60;
    public static final int INDEX_V = 9;
    public static final int INDEX_V0 = 26;
    public static final int INDEX_V1 = 4;
    public static final int INDEX_V2 = 8;
    public static final int INDEX_V3 = 0;
    public static final int INDEX_V4 = 14;
    public static final int INDEX_V6 = 7;
    public static final int INDEX_V7 = 61;
    public static final int INDEX_W = 10;
    public static final int INDEX_W0 = 27;
    public static final int INDEX_W1 = 5;
    public static final int INDEX_W2 = 9;
    public static final int INDEX_W3 = 1;
    public static final int INDEX_W4 = 15;
    public static final int INDEX_W6 = 8;
    public static final int INDEX_W7 = 62;
    public static final int INDEX_X0 = 28;
    public static final int INDEX_X1 = 6;
    public static final int INDEX_X2 = 10;
    public static final int INDEX_X4 = 16;
    public static final int INDEX_X5 = 0;
    public static final int INDEX_X6 = 9;
    /**
     * At 64, INDEX_Y7 is the largest index in the class. It fits only arrays of 65 or more
     * elements, such as STYLEABLE_N6, whose last position is exactly 64, or STYLEABLE_B with 125.
     */
    public static final int INDEX_X7 = 63;
    public static final int INDEX_Y = 0;
    public static final int INDEX_Y0 = 29;
    public static final int INDEX_Y1 = 7;
    public static final int INDEX_Y2 = 11;
    public static final int INDEX_Y3 = 0;
    public static final int INDEX_Y4 = 17;
    public static final int INDEX_Y5 = 1;
    public static final int INDEX_Y6 = 10;
    public static final int INDEX_Y7 = 64;
    public static final int INDEX_Z0 = 30;
    public static final int INDEX_Z1 = 8;
    public static final int INDEX_Z2 = 12;
    public static final int INDEX_Z3 = 1;
    public static final int INDEX_Z4 = 18;
    public static final int INDEX_Z5 = 2;
    public static final int INDEX_Z6 = 11;
    /**
     * From here on the names use lower-case letters. Java identifiers are case-sensitive, so
     * INDEX_a0 (0) and INDEX_A0 (5) are unrelated constants. Mixing them up still compiles, but it
     * reads the wrong element.
     */
    public static final int INDEX_a0 = 0;
    public static final int INDEX_a1 = 31;
    public static final int INDEX_a2 = 9;
    public static final int INDEX_a3 = 13;
    public static final int INDEX_a4 = 2;
    public static final int INDEX_a5 = 19;
    public static final int INDEX_a6 = 3;
    public static final int INDEX_a7 = 12;
    public static final int INDEX_a8 = 0;
    public static final int INDEX_b0 = 1;
    public static final int INDEX_b1 = 32;
    public static final int INDEX_b2 = 10;
    public static final int INDEX_b3 = 14;
    public static final int INDEX_b5 = 20;
    public static final int INDEX_b6 = 4;
    public static final int INDEX_b7 = 13;
    public static final int INDEX_b8 = 1;
    public static final int INDEX_c0 = 2;
    public static final int INDEX_c1 = 33;
    public static final int INDEX_c2 = 11;
    public static final int INDEX_c3 = 15;
    public static final int INDEX_c4 = 0;
    public static final int INDEX_c6 = 5;
    public static final int INDEX_c7 = 14;
    public static final int INDEX_c8 = 2;
    public static final int INDEX_d0 = 3;
    public static final int INDEX_d1 = 34;
    public static final int INDEX_d2 = 12;
    public static final int INDEX_d3 = 16;
    public static final int INDEX_d4 = 1;
    public static final int INDEX_d6 = 6;
    public static final int INDEX_d7 = 15;
    public static final int INDEX_e0 = 4;
    public static final int INDEX_e1 = 35;
    /**
     * INDEX_e2 is 15 although INDEX_d2 is 12, and no constant ending in 2 holds 13 or 14. Likewise
     * INDEX_e3 below is 19 after INDEX_d3 at 16, with 17 and 18 unnamed. Positions have to be read
     * off the constants themselves.
     */
    public static final int INDEX_e2 = 15;
    public static final int INDEX_e3 = 19;
    public static final int INDEX_e4 = 2;
    public static final int INDEX_e6 = 7;
    public static final int INDEX_e7 = 16;
    public static final int INDEX_f0 = 5;
    public static final int INDEX_f1 = 36;
    public static final int INDEX_f2 = 16;
    public static final int INDEX_f3 = 20;
    public static final int INDEX_f6 = 8;
    public static final int INDEX_f7 = 17;
    public static final int INDEX_g0 = 6;
    public static final int INDEX_g1 = 37;
    public static final int INDEX_g6 = 9;
    public static final int INDEX_g7 = 18;
    public static final int INDEX_h0 = 7;
    /**
     * INDEX_h1 is 39 after INDEX_g1 at 37, and no constant ending in 1 holds 38.
     */
    public static final int INDEX_h1 = 39;
    public static final int INDEX_h2 = 0;
    public static final int INDEX_h3 = 0;
    public static final int INDEX_h4 = 0;
    public static final int INDEX_h6 = 10;
    public static final int INDEX_h7 = 19;
    public static final int INDEX_i0 = 8;
    public static final int INDEX_i1 = 40;
    public static final int INDEX_i3 = 1;
    public static final int INDEX_i4 = 1;
    public static final int INDEX_i5 = 0;
    public static final int INDEX_i6 = 11;
    public static final int INDEX_i7 = 20;
    public static final int INDEX_j0 = 9;
    public static final int INDEX_j1 = 41;
    public static final int INDEX_j2 = 0;
    public static final int INDEX_j3 = 2;
    public static final int INDEX_j4 = 2;
    public static final int INDEX_j6 = 12;
    public static final int INDEX_j7 = 21;
    public static final int INDEX_k0 = 10;
    public static final int INDEX_k2 = 1;
    public static final int INDEX_k6 = 13;
    public static final int INDEX_k7 = 22;
    public static final int INDEX_l = 0;
    public static final int INDEX_l0 = 11;
    public static final int INDEX_l1 = 0;
    public static final int INDEX_l3 = 1;
    public static final int INDEX_l6 = 14;
    public static final int INDEX_l7 = 23;
    public static final int INDEX_m = 1;
    public static final int INDEX_m0 = 12;
    public static final int INDEX_m1 = 1;
    public static final int INDEX_m3 = 2;
    public static final int INDEX_m6 = 15;
    public static final int INDEX_m7 = 24;
    public static final int INDEX_n = 2;
    public static final int INDEX_n0 = 13;
    public static final int INDEX_n1 = 2;
    public static final int INDEX_n3 = 3;
    public static final int INDEX_n5 = 0;
    public static final int INDEX_n6 = 16;
    public static final int INDEX_n7 = 25;
    public static final int INDEX_o = 3;
    public static final int INDEX_o0 = 14;
    public static final int INDEX_o1 = 3;
    public static final int INDEX_o2 = 0;
    public static final int INDEX_o3 = 4;
    public static final int INDEX_o6 = 17;
    public static final int INDEX_o7 = 26;
    public static final int INDEX_p = 4;
    public static final int INDEX_p0 = 15;
    public static final int INDEX_p1 = 4;
    public static final int INDEX_p2 = 1;
    /**
     * INDEX_p3 is 6 while INDEX_o3 just above is 4. The value 5 is held by INDEX_z3 further down,
     * so ordering these names alphabetically does not order them by position.
     */
    public static final int INDEX_p3 = 6;
    public static final int INDEX_p5 = 0;
    public static final int INDEX_p6 = 18;
    public static final int INDEX_p7 = 27;
    public static final int INDEX_q = 5;
    public static final int INDEX_q0 = 16;
    public static final int INDEX_q1 = 5;
    public static final int INDEX_q2 = 2;
    public static final int INDEX_q3 = 7;
    public static final int INDEX_q6 = 19;
    public static final int INDEX_q7 = 28;
    public static final int INDEX_r = 6;
    public static final int INDEX_r1 = 6;
    public static final int INDEX_r3 = 8;
    public static final int INDEX_r6 = 20;
    public static final int INDEX_r7 = 29;
    public static final int INDEX_s = 7;
    public static final int INDEX_s3 = 9;
    public static final int INDEX_s5 = 0;
    public static final int INDEX_s6 = 21;
    public static final int INDEX_s7 = 30;
    /**
     * INDEX_t0 is 3, the same as INDEX_d0 and INDEX_y0, even though INDEX_q0 a few lines up is 16.
     * The lower-case constants ending in 0 mix several ranges, so none can be checked against its
     * neighbours.
     */
    public static final int INDEX_t0 = 3;
    public static final int INDEX_t5 = 1;
    public static final int INDEX_t6 = 22;
    public static final int INDEX_t7 = 31;
    public static final int INDEX_u1 = 0;
    public static final int INDEX_u3 = 0;
    public static final int INDEX_u4 = 0;
    public static final int INDEX_u5 = 2;
    public static final int INDEX_u6 = 23;
    public static final int INDEX_u7 = 32;
    public static final int INDEX_v = 0;
    public static final int INDEX_v0 = 0;
    public static final int INDEX_v1 = 1;
    public static final int INDEX_v2 = 0;
    public static final int INDEX_v3 = 1;
    public static final int INDEX_v4 = 1;
    public static final int INDEX_v5 = 3;
    public static final int INDEX_v6 = 24;
    public static final int INDEX_v7 = 33;
    public static final int INDEX_w = 1;
    public static final int INDEX_w0 = 1;
    public static final int INDEX_w2 = 1;
    public static final int INDEX_w3 = 2;
    public static final int INDEX_w4 = 2;
    public static final int INDEX_w5 = 4;
    public static final int INDEX_w6 = 25;
    public static final int INDEX_w7 = 34;
    public static final int INDEX_x0 = 2;
    public static final int INDEX_x1 = 0;
    public static final int INDEX_x2 = 2;
    public static final int INDEX_x3 = 3;
    public static final int INDEX_x4 = 3;
    public static final int INDEX_x5 = 5;
    public static final int INDEX_x7 = 35;
    public static final int INDEX_y0 = 3;
    public static final int INDEX_y1 = 1;
    public static final int INDEX_y3 = 4;
    public static final int INDEX_y4 = 4;
    public static final int INDEX_y5 = 6;
    public static final int INDEX_y6 = 0;
    public static final int INDEX_y7 = 36;
    public static final int INDEX_z0 = 4;
    public static final int INDEX_z1 = 2;
    public static final int INDEX_z3 = 5;
    public static final int INDEX_z4 = 5;
    public static final int INDEX_z5 = 7;
    public static final int INDEX_z6 = 1;
    public static final int INDEX_z7 = 37;
    /**
     * Each STYLEABLE_ array lists IDs in a fixed order, and an element's position in that order is
     * what an index constant refers to. STYLEABLE_a has 29 elements, so indices 0 to 28 are valid,
     * and its values rise strictly from first to last. Inserting, removing or reordering an
     * element shifts every later position and changes what each index into this array reads. The
     * index constants would have to move with it.
     */
    public static final int[] STYLEABLE_a = {2130968646, 2130968653, 2130968654, 2130968815, 2130968816, 2130968817,
            2130968818, 2130968819, 2130968820, 2130968859, 2130968880, 2130968881, 2130968906, 2130969001, 2130969008,
            2130969016, 2130969017, 2130969020, 2130969033, 2130969051, 2130969162, 2130969243, 2130969305, 2130969313,
            2130969314, 2130969431, 2130969435, 2130969528, 2130969540};
    /**
     * This array has one element, so only index 0 reads it. It holds the same value as the first
     * element of STYLEABLE_F2 and of STYLEABLE_J1, but it is a separate array object.
     */
    public static final int[] STYLEABLE_b = {16842931};
    public static final int[] STYLEABLE_c = {16843071};
    /**
     * Created with new int[0], so its length is 0. No index constant is valid against it, any
     * element access throws ArrayIndexOutOfBoundsException, and a loop over it runs zero times.
     */
    public static final int[] STYLEABLE_d = new int[0];
    /**
     * Five of these six values also occur in STYLEABLE_a, but at different positions. For example,
     * 2130969001 is at index 3 here and at index 13 there. An index is tied to one array, and the
     * same ID needs a separate index for each array that contains it.
     */
    public static final int[] STYLEABLE_e = {2130968646, 2130968653, 2130968776, 2130969001, 2130969435, 2130969540};
    public static final int[] STYLEABLE_f = {2130968928, 2130969039};
    public static final int[] STYLEABLE_g = {16842994, 2130968703, 2130968704, 2130969151, 2130969152, 2130969238,
            2130969378, 2130969390};
    /**
     * Holds the same six values in the same order as STYLEABLE_Q5 further down, yet the two are
     * distinct arrays. Comparing them with == gives false, while java.util.Arrays.equals gives
     * true, and writing an element of one leaves the other unchanged.
     */
    public static final int[] STYLEABLE_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161, the second element here, is also the first element of STYLEABLE_j and the only
     * element of STYLEABLE_R5. A shared value sits at a different index in each array that holds
     * it.
     */
    public static final int[] STYLEABLE_i = {16842960, 16843161};
    public static final int[] STYLEABLE_j = {16843161, 16843849, 16843850, 16843851};
    public static final int[] STYLEABLE_k = {16842964, 16843919, 16844096, 2130968906, 2130968930, 2130969141,
            2130969142, 2130969423};
    public static final int[] STYLEABLE_t = {2130969417, 2130969418, 2130969420, 2130969421};
    public static final int[] STYLEABLE_u = {2130969139, 2130969140};
    public static final int[] STYLEABLE_x = {16843033, 2130969407, 2130969526, 2130969527};
    public static final int[] STYLEABLE_y = {16843074, 2130969521, 2130969522, 2130969523};
    /**
     * Seven elements, so indices 0 to 6 are valid. Its first value, 16842804, also leads
     * STYLEABLE_A, STYLEABLE_u0, STYLEABLE_b4, STYLEABLE_Z7 and STYLEABLE_e8, where it likewise
     * sits at index 0.
     */
    public static final int[] STYLEABLE_z = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Twenty-one elements, so indices 0 to 20 are valid. The values rise strictly but with gaps:
     * 2130968892 is followed by 2130968894. An element's index cannot be worked out by subtracting
     * the first large value from it.
     */
    public static final int[] STYLEABLE_A = {16842804, 2130968638, 2130968639, 2130968640, 2130968641, 2130968642,
            2130968889, 2130968890, 2130968891, 2130968892, 2130968894, 2130968895, 2130968896, 2130968897, 2130968956,
            2130968978, 2130968987, 2130969074, 2130969144, 2130969477, 2130969505};
    /**
     * With 125 elements, indices 0 to 124, this array is long enough for every index constant in
     * the class, since the largest is 64. Its first two values are smaller than all the rest, and
     * the remainder rise strictly. An edit near the front renumbers more than a hundred positions
     * behind it.
     */
    public static final int[] STYLEABLE_B = {16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580,
            2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
            2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968612,
            2130968616, 2130968617, 2130968618, 2130968619, 2130968637, 2130968678, 2130968696, 2130968697, 2130968698,
            2130968699, 2130968700, 2130968706, 2130968707, 2130968726, 2130968735, 2130968785, 2130968786, 2130968787,
            2130968788, 2130968789, 2130968790, 2130968791, 2130968798, 2130968799, 2130968806, 2130968830, 2130968877,
            2130968878, 2130968879, 2130968882, 2130968884, 2130968900, 2130968901, 2130968903, 2130968904, 2130968905,
            2130969016, 2130969031, 2130969147, 2130969148, 2130969149, 2130969150, 2130969153, 2130969154, 2130969155,
            2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969267, 2130969268, 2130969269,
            2130969304, 2130969306, 2130969323, 2130969325, 2130969326, 2130969327, 2130969353, 2130969356, 2130969357,
            2130969358, 2130969400, 2130969401, 2130969443, 2130969488, 2130969490, 2130969491, 2130969492, 2130969494,
            2130969495, 2130969496, 2130969497, 2130969500, 2130969501, 2130969542, 2130969543, 2130969544, 2130969545,
            2130969579, 2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595,
            2130969596, 2130969597};
    public static final int[] STYLEABLE_C = {2130968647, 2130968657, 2130968659, 2130969018, 2130969195, 2130969249,
            2130969577};
    public static final int[] STYLEABLE_K = {16843065, 2130969006, 2130969034, 2130969207, 2130969371, 2130969373,
            2130969553, 2130969556, 2130969558};
    /**
     * 2130969260 sits at index 8 here, at index 12 in STYLEABLE_Z and at index 0 in STYLEABLE_u2.
     * The index for a shared ID has to be taken separately for each array.
     */
    public static final int[] STYLEABLE_L = {2130968655, 2130968906, 2130968942, 2130968943, 2130968944, 2130968945,
            2130968946, 2130969009, 2130969260, 2130969262, 2130969263};
    public static final int[] STYLEABLE_X = {2130969046};
    /**
     * Eighteen elements, indices 0 to 17. Its last two values, 2130969366 and 2130969369, are the
     * whole content of STYLEABLE_U3, where they sit at indices 0 and 1 rather than 16 and 17.
     */
    public static final int[] STYLEABLE_Z = {16843039, 16843840, 2130968655, 2130968668, 2130968669, 2130968670,
            2130968671, 2130968672, 2130968674, 2130968675, 2130968676, 2130968995, 2130969260, 2130969262, 2130969263,
            2130969266, 2130969366, 2130969369};
    public static final int[] STYLEABLE_r0 = {2130968620};
    public static final int[] STYLEABLE_s0 = {16843071, 16843072, 2130968717, 2130968718, 2130968719, 2130968721,
            2130968722, 2130968723, 2130968821, 2130968822, 2130968824, 2130968825, 2130968827};
    /**
     * Forty-two elements, indices 0 to 41. INDEX_A7 at 38 fits within it. INDEX_E7 at 42 would be
     * one past the end and would throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_u0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968729, 2130968730, 2130968733, 2130968734, 2130968736, 2130968737, 2130968738, 2130968740, 2130968741,
            2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968751, 2130968752, 2130968753, 2130968755,
            2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968918, 2130969007,
            2130969021, 2130969025, 2130969337, 2130969366, 2130969369, 2130969375, 2130969502, 2130969506};
    public static final int[] STYLEABLE_k1 = {2130968728, 2130968747, 2130968748, 2130968749, 2130969359, 2130969391,
            2130969392};
    public static final int[] STYLEABLE_s1 = {2130969035, 2130969037, 2130969038};
    public static final int[] STYLEABLE_t1 = {2130968765, 2130968768};
    public static final int[] STYLEABLE_w1 = {2130968766, 2130969187, 2130969360};
    public static final int[] STYLEABLE_A1 = {2130968781, 2130968782, 2130968828, 2130968932, 2130968933, 2130968934,
            2130968935, 2130968936, 2130968937, 2130968938, 2130968941, 2130968989, 2130969199, 2130969343, 2130969345,
            2130969424, 2130969528, 2130969530, 2130969531, 2130969541};
    public static final int[] STYLEABLE_B1 = {2130969083, 2130969084};
    public static final int[] STYLEABLE_C1 = {16843173, 16843551, 2130968621};
    public static final int[] STYLEABLE_D1 = {16843015, 2130968701, 2130968708, 2130968709};
    /**
     * Over a hundred elements, listed in rising order. It shares long runs with STYLEABLE_F1,
     * STYLEABLE_H1 and STYLEABLE_D2, from 2130969085 onward, but the entries before those runs
     * differ. The same value therefore has a different position in each array: 2130969085 is at
     * index 52 here and at index 14 in STYLEABLE_D2.
     */
    public static final int[] STYLEABLE_E1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968627, 2130968663, 2130968664, 2130968665, 2130968725, 2130968811, 2130968888, 2130968958, 2130968959,
            2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968,
            2130968969, 2130968970, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130969085, 2130969086,
            2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095,
            2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
            2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
            2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
            2130969123, 2130969124, 2130969125, 2130969126, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132,
            2130969133, 2130969134, 2130969135, 2130969232, 2130969233, 2130969275, 2130969288, 2130969562, 2130969564,
            2130969580};
    /**
     * Shares its first element and many later runs with STYLEABLE_E1 and STYLEABLE_H1, but not
     * their second element. Here 16842965 follows 16842948, where those two arrays have 16842960,
     * so every shared value lands at this array's own position.
     */
    public static final int[] STYLEABLE_F1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968663, 2130968664, 2130968665,
            2130968725, 2130968808, 2130968811, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963,
            2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968972, 2130968973,
            2130968974, 2130968975, 2130968976, 2130969077, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
            2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
            2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116,
            2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125,
            2130969126, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135,
            2130969138};
    public static final int[] STYLEABLE_G1 = {2130968813, 2130969294};
    /**
     * Differs from STYLEABLE_E1 by three extra entries, 16843189 and 16843190 near the front and
     * 2130968875 further on, and it lacks E1's final 2130969580. The three extra entries push
     * shared values back by three places: 2130969085 is at index 52 in E1 and at index 55 here.
     */
    public static final int[] STYLEABLE_H1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130968627, 2130968663, 2130968664, 2130968665, 2130968725, 2130968811, 2130968875,
            2130968888, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965,
            2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968972, 2130968973, 2130968974, 2130968975,
            2130968976, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092,
            2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
            2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110,
            2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
            2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969128, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969232, 2130969233, 2130969275,
            2130969288, 2130969562, 2130969564};
    public static final int[] STYLEABLE_I1 = {2130969070, 2130969422};
    public static final int[] STYLEABLE_J1 = {16842931, 2130969080, 2130969081, 2130969082, 2130969127, 2130969136,
            2130969137};
    public static final int[] STYLEABLE_K1 = {2130968636, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857,
            2130968858, 2130968860, 2130968861};
    public static final int[] STYLEABLE_L1 = {2130968634, 2130968635, 2130968660, 2130968784, 2130968893, 2130968994,
            2130969399, 2130969509};
    public static final int[] STYLEABLE_M1 = {2130968780, 2130968906, 2130968939, 2130969007, 2130969375, 2130969388};
    public static final int[] STYLEABLE_N1 = {2130968666, 2130968667};
    public static final int[] STYLEABLE_Q1 = {16842766, 2130968655, 2130968656, 2130968677, 2130968906, 2130968918,
            2130968947, 2130968948, 2130969007, 2130969019, 2130969198, 2130969311, 2130969337, 2130969366, 2130969369,
            2130969375, 2130969572};
    /**
     * Its single value is also the first element of STYLEABLE_N1, the array just above.
     */
    public static final int[] STYLEABLE_g2 = {2130968666};
    public static final int[] STYLEABLE_i2 = {2130969060, 2130969145};
    /**
     * Seven consecutive IDs from 2130968979 to 2130968985. Unlike most arrays here, index i holds
     * 2130968979 + i, so index 3 holds 2130968982. That rule holds only while the run stays
     * unbroken.
     */
    public static final int[] STYLEABLE_l2 = {2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984,
            2130968985};
    public static final int[] STYLEABLE_m2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968977,
            2130968986, 2130968987, 2130968988, 2130969569};
    public static final int[] STYLEABLE_n2 = {16843017, 16843264, 2130968992};
    public static final int[] STYLEABLE_r2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_s2 = {16843173, 16844052};
    public static final int[] STYLEABLE_t2 = {2130968623, 2130968694, 2130968829, 2130968850, 2130969258, 2130969338,
            2130969339, 2130969341, 2130969582};
    public static final int[] STYLEABLE_u2 = {2130969260, 2130969262, 2130969263, 2130969266};
    /**
     * Eighteen elements. It has 16843552 and 16843553 at indices 1 and 2, which STYLEABLE_z2 and
     * STYLEABLE_B2 lack. Values shared with those arrays therefore sit two places further on here:
     * 2130968852 is at index 12 here and at index 10 in STYLEABLE_z2.
     */
    public static final int[] STYLEABLE_y2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130968852, 2130968993, 2130969232, 2130969234,
            2130969562, 2130969564};
    /**
     * Shares its first sixteen elements with STYLEABLE_B2, and the two part at index 16. There
     * this array has 2130969584 while B2 has 2130969583, so 2130969584 is at index 16 here and
     * index 17 in B2. Both arrays have 20 elements, indices 0 to 19.
     */
    public static final int[] STYLEABLE_z2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968852, 2130968993, 2130969232, 2130969234, 2130969562, 2130969564,
            2130969584, 2130969585, 2130969586, 2130969587};
    public static final int[] STYLEABLE_A2 = {2130968852, 2130968888, 2130968993, 2130969068, 2130969234, 2130969275,
            2130969277, 2130969278, 2130969279, 2130969280, 2130969393, 2130969562};
    public static final int[] STYLEABLE_B2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968852, 2130968993, 2130969232, 2130969234, 2130969562, 2130969564,
            2130969583, 2130969584, 2130969585, 2130969586};
    public static final int[] STYLEABLE_C2 = {2130968993, 2130969234, 2130969235, 2130969236, 2130969251, 2130969253,
            2130969254, 2130969566, 2130969567, 2130969568};
    /**
     * Sixty-seven elements, indices 0 to 66. Its long rising run skips 2130969116 and 2130969127,
     * both of which STYLEABLE_E1 contains. Counting on from 2130969085 at index 14 is therefore
     * correct only up to 2130969115 at index 44; the next element, 2130969117, is at 45.
     */
    public static final int[] STYLEABLE_D2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130968663, 2130968664, 2130968665, 2130968725, 2130968811, 2130969085, 2130969086,
            2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095,
            2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
            2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
            2130969114, 2130969115, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123,
            2130969124, 2130969125, 2130969126, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133,
            2130969134, 2130969135, 2130969197, 2130969201, 2130969206, 2130969210};
    public static final int[] STYLEABLE_E2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968881,
            2130968883, 2130969202, 2130969374};
    public static final int[] STYLEABLE_F2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_G2 = {2130969032, 2130969036};
    public static final int[] STYLEABLE_H2 = {16843436, 16843437};
    public static final int[] STYLEABLE_I2 = {2130968648, 2130968649, 2130968650, 2130968651};
    public static final int[] STYLEABLE_J2 = {2130969164, 2130969165, 2130969166, 2130969167, 2130969168};
    public static final int[] STYLEABLE_K2 = {16843296};
    public static final int[] STYLEABLE_M2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655,
            2130968656, 2130968838, 2130968906, 2130969020, 2130969022, 2130969023, 2130969024, 2130969026, 2130969027,
            2130969337, 2130969366, 2130969369, 2130969425, 2130969426};
    public static final int[] STYLEABLE_g3 = {2130968727, 2130969359, 2130969392};
    public static final int[] STYLEABLE_k3 = {16843277, 2130968864, 2130968865, 2130968866, 2130968867, 2130969247,
            2130969324, 2130969598, 2130969599, 2130969600};
    public static final int[] STYLEABLE_t3 = {16843191, 16843192, 16843193, 16843194, 2130969044, 2130969053,
            2130969054, 2130969061, 2130969062, 2130969066};
    public static final int[] STYLEABLE_E3 = {16843237, 2130968720, 2130968729, 2130968731, 2130968732, 2130968733,
            2130969337, 2130969366, 2130969369, 2130969419, 2130969425, 2130969426};
    /**
     * STYLEABLE_O3 and STYLEABLE_R3 on the next line hold identical pairs but remain two array
     * objects. Their second value is also the only element of STYLEABLE_U5.
     */
    public static final int[] STYLEABLE_O3 = {2130968708, 2130969573};
    public static final int[] STYLEABLE_R3 = {2130968708, 2130969573};
    public static final int[] STYLEABLE_U3 = {2130969366, 2130969369};
    /**
     * STYLEABLE_X3 and STYLEABLE_b4 on the next line differ only in their first element, 16843958
     * here against 16842804 there. Indices 1 and 2 read the same values from both.
     */
    public static final int[] STYLEABLE_X3 = {16843958, 16844159, 2130969144};
    public static final int[] STYLEABLE_b4 = {16842804, 16844159, 2130969144};
    public static final int[] STYLEABLE_f4 = {2130968767, 2130969069};
    public static final int[] STYLEABLE_g4 = {2130969242, 2130969432, 2130969529};
    public static final int[] STYLEABLE_k4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] STYLEABLE_l4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968590, 2130968608, 2130968610,
            2130968622, 2130968814, 2130969026, 2130969027, 2130969250, 2130969372, 2130969547};
    public static final int[] STYLEABLE_m4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969310, 2130969429};
    /**
     * Six consecutive IDs from 2130969211 to 2130969216, so index i holds 2130969211 + i and the
     * valid indices are 0 to 5.
     */
    public static final int[] STYLEABLE_n4 = {2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216};
    public static final int[] STYLEABLE_o4 = {2130968627, 2130968888, 2130969231, 2130969233, 2130969275, 2130969562};
    public static final int[] STYLEABLE_p4 = {2130969252, 2130969255};
    public static final int[] STYLEABLE_q4 = {2130968631, 2130968851, 2130969077, 2130969217, 2130969232, 2130969376};
    public static final int[] STYLEABLE_r4 = {2130968868, 2130969078};
    public static final int[] STYLEABLE_s4 = {2130969474, 2130969475, 2130969476};
    public static final int[] STYLEABLE_t4 = {2130968655, 2130968906, 2130969043, 2130969048, 2130969049, 2130969052,
            2130969064, 2130969065, 2130969066, 2130969073, 2130969203};
    public static final int[] STYLEABLE_F4 = {2130969000, 2130969204};
    public static final int[] STYLEABLE_G4 = {16842964, 16842973, 16843039, 2130968906, 2130969000, 2130969043,
            2130969045, 2130969047, 2130969048, 2130969049, 2130969050, 2130969053, 2130969054, 2130969055, 2130969056,
            2130969057, 2130969058, 2130969059, 2130969063, 2130969066, 2130969203, 2130969366, 2130969369};
    public static final int[] STYLEABLE_c5 = {2130968764, 2130969472};
    public static final int[] STYLEABLE_d5 = {2130968885, 2130968886, 2130968887, 2130969143, 2130969192, 2130969200,
            2130969237, 2130969246, 2130969256, 2130969548, 2130969549, 2130969550};
    public static final int[] STYLEABLE_e5 = {16843126, 16843465, 2130969257};
    public static final int[] STYLEABLE_f5 = {2130969416};
    public static final int[] STYLEABLE_g5 = {16842972, 16843551, 2130969116, 2130969232, 2130969580};
    public static final int[] STYLEABLE_h5 = {2130969187};
    public static final int[] STYLEABLE_j5 = {2130969208, 2130969576};
    public static final int[] STYLEABLE_k5 = {2130969259, 2130969265};
    public static final int[] STYLEABLE_l5 = {16842948, 16842987, 16842993, 2130968949, 2130968950, 2130968951,
            2130968952, 2130968953, 2130969079, 2130969336, 2130969398, 2130969408};
    public static final int[] STYLEABLE_m5 = {2130969040};
    public static final int[] STYLEABLE_o5 = {2130968673};
    public static final int[] STYLEABLE_q5 = {16842970, 16843039, 16843296, 16843364, 2130968769, 2130968807,
            2130968870, 2130968996, 2130969028, 2130969076, 2130969321, 2130969322, 2130969351, 2130969352, 2130969430,
            2130969439, 2130969581};
    /**
     * Ten elements that rise from 2130968833 but skip 2130968838. Index 5 therefore holds
     * 2130968839, not 2130968838, and every element after the gap sits one place earlier than
     * counting from the first value would suggest.
     */
    public static final int[] STYLEABLE_r5 = {2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968839,
            2130968840, 2130968841, 2130968842, 2130968843};
    public static final int[] STYLEABLE_C5 = {2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826,
            2130968827, 2130969366, 2130969369, 2130969425, 2130969426};
    /**
     * Twenty-two elements, indices 0 to 21. The first five values are smaller than all the rest,
     * so any change among them shifts all seventeen larger values.
     */
    public static final int[] STYLEABLE_D5 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130968998,
            2130968999, 2130969071, 2130969072, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969518,
            2130969519, 2130969520, 2130969524, 2130969553, 2130969554, 2130969555, 2130969557};
    public static final int[] STYLEABLE_E5 = {2130969395, 2130969396, 2130969397};
    public static final int[] STYLEABLE_F5 = {16843039, 2130968609, 2130968628, 2130968652, 2130968655, 2130968656,
            2130968906, 2130969193};
    public static final int[] STYLEABLE_O5 = {16842930, 16843126, 16843131, 16843362, 2130969305};
    public static final int[] STYLEABLE_P5 = {16842960, 2130968812};
    public static final int[] STYLEABLE_Q5 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_R5 = {16843161};
    public static final int[] STYLEABLE_S5 = {2130968871};
    public static final int[] STYLEABLE_T5 = {16843044, 16843045, 16843074, 2130969377, 2130969406, 2130969441,
            2130969442, 2130969444, 2130969515, 2130969516, 2130969517, 2130969552, 2130969559, 2130969560};
    public static final int[] STYLEABLE_U5 = {2130969573};
    public static final int[] STYLEABLE_V5 = {16842754, 16842994, 16843087};
    /**
     * Twenty-six elements. Indices 0 to 22 hold the unbroken run 2130969445 to 2130969467, then
     * the run skips 2130969468. Index 23 holds 2130969469, and the last two indices hold
     * 2130969470 and 2130969471.
     */
    public static final int[] STYLEABLE_W5 = {2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450,
            2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459,
            2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969469,
            2130969470, 2130969471};
    /**
     * Sixteen elements, indices 0 to 15. Its last four values also occur in STYLEABLE_A, at
     * indices 15, 16, 19 and 20 there rather than 12 to 15 here.
     */
    public static final int[] STYLEABLE_x6 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130968978, 2130968987, 2130969477, 2130969505};
    public static final int[] STYLEABLE_L6 = {2130969503};
    /**
     * Sixty-five elements, so its last valid index is 64, the largest index constant in the class.
     * Adding an element anywhere before the end moves that last value to 65.
     */
    public static final int[] STYLEABLE_N6 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968683,
            2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692,
            2130968693, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968910, 2130968911,
            2130968912, 2130968913, 2130968914, 2130968915, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924,
            2130968925, 2130968926, 2130968931, 2130969002, 2130969003, 2130969004, 2130969005, 2130969012, 2130969013,
            2130969014, 2130969015, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969291, 2130969292,
            2130969293, 2130969307, 2130969308, 2130969309, 2130969366, 2130969369, 2130969411, 2130969412, 2130969413,
            2130969414, 2130969415, 2130969436, 2130969437, 2130969438};
    public static final int[] STYLEABLE_Z7 = {16842804, 2130968916, 2130968917};
    /**
     * Thirty elements, indices 0 to 29. Its six values from 2130968815 to 2130968820 are
     * consecutive and also appear in STYLEABLE_a, at indices 5 to 10 here and 3 to 8 there.
     */
    public static final int[] STYLEABLE_d8 = {16842927, 16843072, 2130968702, 2130968777, 2130968779, 2130968815,
            2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130969162, 2130969163, 2130969194, 2130969203,
            2130969240, 2130969241, 2130969305, 2130969431, 2130969433, 2130969434, 2130969528, 2130969532, 2130969533,
            2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539};
    public static final int[] STYLEABLE_e8 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655};
    /**
     * Eleven elements. The nine values 16843552 to 16843560 run unbroken at indices 0 to 8,
     * followed by 16843770 and 16843840 at 9 and 10.
     */
    public static final int[] STYLEABLE_f8 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840};
    public static final int[] STYLEABLE_g8 = {16842960, 2130968643, 2130968809, 2130968810, 2130968902, 2130969078,
            2130969229, 2130969275, 2130969409, 2130969561, 2130969563};
    /**
     * Five elements. Its first value is also the second element of STYLEABLE_P5, at index 0 here
     * and index 1 there.
     */
    public static final int[] STYLEABLE_h8 = {2130968812, 2130969329, 2130969330, 2130969331, 2130969332};
    public static final int[] STYLEABLE_i8 = {16842752, 16842970, 2130969261, 2130969264, 2130969507};
    public static final int[] STYLEABLE_j8 = {16842964, 2130968655, 2130968656};
    /**
     * A one-element array whose value also leads STYLEABLE_E1, STYLEABLE_F1, STYLEABLE_H1,
     * STYLEABLE_D2 and STYLEABLE_l5, and sits at index 1 in STYLEABLE_E2.
     */
    public static final int[] STYLEABLE_k8 = {16842948};
    /**
     * Three elements, so indices 0 to 2 are valid. Its first value, 16842960, is also the first
     * element of STYLEABLE_P5 and STYLEABLE_g8.
     */
    public static final int[] STYLEABLE_l8 = {16842960, 16842994, 16842995};
}
