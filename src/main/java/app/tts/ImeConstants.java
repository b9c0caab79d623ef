/*
 * Holds int constants and nothing else: five masks, three identical sets of the 16-bit signed
 * limits with zero, three timeouts of 20, and twenty-six codes.
 */
package app.tts;

public class ImeConstants {

    public static final int KEY_SHIFT_MASK_A = 0x00000511; // 1297
    public static final int KEY_SHIFT_MASK_B = 0x00000600; // 1536
    public static final int KEY_SHIFT_MASK_C = 0x00000701; // 1793
    /**
     * Same value as KEY_SHIFT_MASK_C, so the two cannot be told apart at run time.
     */
    public static final int KEY_SHIFT_MASK_D = 0x00000701; // 1793
    public static final int KEY_SHIFT_MASK_E = 0x00000901; // 2305

    // Short value constants
    public static final int MIN_SHORT_VALUE = -32768;
    public static final int ZERO_VALUE = 0;
    /**
     * With MIN_SHORT_VALUE these equal Short.MIN_VALUE and Short.MAX_VALUE, the range of a Java
     * short.
     */
    public static final int MAX_SHORT_VALUE = 32767;

    /**
     * Repeats the values of the set above; the L, M, N set below does too.
     */
    public static final int MIN_SHORT_VALUE_I = -32768;
    public static final int ZERO_VALUE_J = 0;
    public static final int MAX_SHORT_VALUE_K = 32767;

    public static final int MIN_SHORT_VALUE_L = -32768;
    public static final int ZERO_VALUE_M = 0;
    public static final int MAX_SHORT_VALUE_N = 32767;

    public static final int DEFAULT_TIMEOUT_O = 20; // 0x14
    public static final int DEFAULT_TIMEOUT_P = 20; // 0x14
    public static final int DEFAULT_TIMEOUT_Q = 20; // 0x14

    /**
     * Written in hex, the codes group by high byte: 0x0 for CODE_A, 0x1 for B to F, 0x2 for G to
     * M, 0x3 for N to S, 0x4 for T, and 0x5 for U to Z.
     */
    public static final int CODE_A = 0;
    public static final int CODE_B = 256;
    public static final int CODE_C = 257;
    public static final int CODE_D = 258;
    public static final int CODE_E = 260;
    public static final int CODE_F = 261;
    public static final int CODE_G = 512;
    public static final int CODE_H = 513;
    public static final int CODE_I = 514;
    public static final int CODE_J = 515;
    public static final int CODE_K = 516;
    public static final int CODE_L = 517;
    public static final int CODE_M = 518;
    public static final int CODE_N = 769;
    public static final int CODE_O = 770;
    public static final int CODE_P = 771;
    public static final int CODE_Q = 772;
    public static final int CODE_R = 773;
    public static final int CODE_S = 774;
    public static final int CODE_T = 1025;
    public static final int CODE_U = 1280;
    public static final int CODE_V = 1281;
    public static final int CODE_W = 1282;
    public static final int CODE_X = 1283;
    public static final int CODE_Y = 1284;
    public static final int CODE_Z = 1296;
}
