/*
 * Holds named integer result codes and a range test for the 1000 to 1009 block.
 */
package com.wellelor.input_sogou.utlis;

public class ResultCodes {

    public static final int CODE_1000 = 1000;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    /**
     * CODE_1003A and CODE_1003B both hold 1003, so a result cannot tell them apart and the two
     * cannot both be labels of one switch.
     */
    public static final int CODE_1003A = 1003;
    public static final int CODE_10022 = 10022;
    public static final int CODE_1003B = 1003;
    public static final int CODE_1004 = 1004;
    public static final int CODE_1005 = 1005;
    public static final int CODE_1006 = 1006;
    public static final int CODE_1007 = 1007;
    public static final int CODE_2104 = 2104;
    public static final int CODE_39 = 39;
    public static final int CODE_2000 = 2000;
    public static final int CODE_2002 = 2002;
    public static final int CODE_2003 = 2003;
    public static final int CODE_2001 = 2001;
    public static final int CODE_2004 = 2004;
    public static final int CODE_2005 = 2005;
    public static final int CODE_10082 = 10082;
    public static final int CODE_10088 = 10088;
    public static final int CODE_10083 = 10083;
    public static final int CODE_10084 = 10084;
    public static final int CODE_10085 = 10085;
    public static final int CODE_10086 = 10086;
    public static final int CODE_10087 = 10087;
    public static final int CODE_10090 = 10090;
    public static final int CODE_10089 = 10089;
    public static final int CODE_11000 = 11000;
    public static final int CODE_11001 = 11001;

    public static boolean isStandardCode(int codeVal) {
        // Both bounds are inclusive: 1000 and 1007 pass, while 1010, 10022 and 39 fail.
        return codeVal >= 1000 && codeVal <= 1009;

    }
}
