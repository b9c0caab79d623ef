/*
 * Holds integer resource ids grouped by the kind each nested class names, with the letter names
 * following ascending value order. Within each class every id shares the same upper 16 bits. The
 * styleable arrays list attribute ids, and the index constants after each array give positions
 * into it, so the two must change together. The int fields are compile-time constants that javac
 * copies into calling classes, so callers must be rebuilt when an id changes.
 */
package app.update;

/**
 * Resource ids of this library.
 */
public final class ResourceIds {

    /**
     * Attribute ids, all in the 0x7f03 block; several reappear inside the styleable arrays, for
     * example a is the last entry of styleable.a and c through h fill styleable.e in order.
     */
    public static final class attr {
        public static final int a = 0x7f03002b;
        public static final int b = 0x7f0300a9;
        public static final int c = 0x7f0300ab;
        public static final int d = 0x7f0300ac;
        public static final int e = 0x7f0300ad;
        public static final int f = 0x7f0300ae;
        public static final int g = 0x7f0300af;
        public static final int h = 0x7f0300b0;
        public static final int i = 0x7f0300b1;
        public static final int j = 0x7f0300b2;
        public static final int k = 0x7f0300b3;
        /**
         * l (0x7f030176) sits far above the rest of the block and is the last entry of
         * styleable.l.
         */
        public static final int l = 0x7f030176;
    }

    /**
     * Color ids in the 0x7f05 block; values ascend with the letters but skip numbers, so a new id
     * can't be derived by adding one to a neighbour.
     */
    public static final class color {
        public static final int a = 0x7f050022;
        public static final int b = 0x7f05004d;
        public static final int c = 0x7f050071;
        public static final int d = 0x7f050072;
        public static final int e = 0x7f050073;
        public static final int f = 0x7f05007e;
        public static final int g = 0x7f050081;
        public static final int h = 0x7f050098;
        public static final int i = 0x7f05009a;
    }

    /**
     * Dimension ids in the 0x7f06 block; after z the names go on in capitals, so A (0x7f060095)
     * follows z (0x7f060094) in value.
     */
    public static final class dimen {
        public static final int a = 0x7f060055;
        public static final int b = 0x7f060056;
        public static final int c = 0x7f060057;
        public static final int d = 0x7f060058;
        public static final int e = 0x7f060059;
        public static final int f = 0x7f06005a;
        public static final int g = 0x7f06005b;
        public static final int h = 0x7f06007f;
        public static final int i = 0x7f060081;
        public static final int j = 0x7f060082;
        public static final int k = 0x7f060085;
        public static final int l = 0x7f060086;
        public static final int m = 0x7f060087;
        public static final int n = 0x7f060088;
        public static final int o = 0x7f060089;
        public static final int p = 0x7f06008a;
        public static final int q = 0x7f06008b;
        public static final int r = 0x7f06008c;
        public static final int s = 0x7f06008d;
        public static final int t = 0x7f06008e;
        public static final int u = 0x7f06008f;
        public static final int v = 0x7f060090;
        public static final int w = 0x7f060091;
        public static final int x = 0x7f060092;
        public static final int y = 0x7f060093;
        public static final int z = 0x7f060094;
        public static final int A = 0x7f060095;
        public static final int B = 0x7f0600c1;
        public static final int C = 0x7f0600c6;
        public static final int D = 0x7f0600c7;
        public static final int E = 0x7f0600c8;
    }

    /**
     * Drawable ids in the 0x7f07 block; l is 0x7f0700b8 and m is 0x7f0700ba, so even within a run
     * the values are not contiguous.
     */
    public static final class drawable {
        public static final int a = 0x7f0700ad;
        public static final int b = 0x7f0700ae;
        public static final int c = 0x7f0700af;
        public static final int d = 0x7f0700b0;
        public static final int e = 0x7f0700b1;
        public static final int f = 0x7f0700b2;
        public static final int g = 0x7f0700b3;
        public static final int h = 0x7f0700b4;
        public static final int i = 0x7f0700b5;
        public static final int j = 0x7f0700b6;
        public static final int k = 0x7f0700b7;
        public static final int l = 0x7f0700b8;
        public static final int m = 0x7f0700ba;
        public static final int n = 0x7f0700bb;
    }

    /**
     * Ids in the 0x7f08 block, named a through z then A through K, 37 entries in ascending order.
     */
    public static final class id {
        public static final int a = 0x7f08002e;
        public static final int b = 0x7f080030;
        public static final int c = 0x7f080031;
        public static final int d = 0x7f080037;
        public static final int e = 0x7f080038;
        public static final int f = 0x7f08003e;
        public static final int g = 0x7f080041;
        public static final int h = 0x7f080069;
        public static final int i = 0x7f080083;
        public static final int j = 0x7f080084;
        public static final int k = 0x7f080085;
        public static final int l = 0x7f080086;
        public static final int m = 0x7f080087;
        public static final int n = 0x7f080088;
        public static final int o = 0x7f080089;
        public static final int p = 0x7f08008a;
        public static final int q = 0x7f0800b3;
        public static final int r = 0x7f0800bb;
        public static final int s = 0x7f0800bd;
        public static final int t = 0x7f0800c0;
        public static final int u = 0x7f0800c1;
        public static final int v = 0x7f0800d9;
        public static final int w = 0x7f0800da;
        public static final int x = 0x7f08012c;
        public static final int y = 0x7f08012d;
        public static final int z = 0x7f08012e;
        public static final int A = 0x7f08012f;
        public static final int B = 0x7f08013d;
        public static final int C = 0x7f08013e;
        public static final int D = 0x7f08016e;
        public static final int E = 0x7f08016f;
        public static final int F = 0x7f080170;
        public static final int G = 0x7f080171;
        public static final int H = 0x7f080172;
        public static final int I = 0x7f080175;
        public static final int J = 0x7f080177;
        public static final int K = 0x7f080178;
    }

    /**
     * A single integer resource id in the 0x7f09 block.
     */
    public static final class integer {
        public static final int a = 0x7f090017;
    }

    /**
     * Layout ids in the 0x7f0b block, eight consecutive values from 0x7f0b0053 to 0x7f0b005a.
     */
    public static final class layout {
        public static final int a = 0x7f0b0053;
        public static final int b = 0x7f0b0054;
        public static final int c = 0x7f0b0055;
        public static final int d = 0x7f0b0056;
        public static final int e = 0x7f0b0057;
        public static final int f = 0x7f0b0058;
        public static final int g = 0x7f0b0059;
        public static final int h = 0x7f0b005a;
    }

    public static final class raw {
        public static final int a = 0x7f0e003a;
        public static final int b = 0x7f0e05a3;
    }

    /**
     * String ids in the 0x7f0f block; d through h are consecutive, 0x7f0f0118 to 0x7f0f011c.
     */
    public static final class string {
        public static final int a = 0x7f0f0007;
        public static final int b = 0x7f0f0008;
        public static final int c = 0x7f0f00ad;
        public static final int d = 0x7f0f0118;
        public static final int e = 0x7f0f0119;
        public static final int f = 0x7f0f011a;
        public static final int g = 0x7f0f011b;
        public static final int h = 0x7f0f011c;
        public static final int i = 0x7f0f0188;
        public static final int j = 0x7f0f0189;
        public static final int k = 0x7f0f0190;
    }

    /**
     * Each int[] lists attribute ids in ascending order, and the ints that follow it number its
     * slots from 0, one constant per slot. Entries starting 0x0101 lie outside this library's 0x7f
     * blocks, while 0x7f03 entries match fields of attr.
     */
    public static final class styleable {
        /**
         * Three entries indexed by b, c and d (0, 1, 2), so a[d] yields 0x7f03002b, the value of
         * attr.a.
         */
        public static final int[] a = { 0x010101a5, 0x0101031f,
                0x7f03002b };
        public static final int b = 0x00000000;
        public static final int c = 0x00000001;
        public static final int d = 0x00000002;
        /**
         * Six entries equal to attr.c through attr.h; f through k (0 to 5) index them, so e[f] is
         * attr.c.
         */
        public static final int[] e = { 0x7f0300ab, 0x7f0300ac,
                0x7f0300ad, 0x7f0300ae, 0x7f0300af, 0x7f0300b0 };
        public static final int f = 0x00000000;
        public static final int g = 0x00000001;
        public static final int h = 0x00000002;
        public static final int i = 0x00000003;
        public static final int j = 0x00000004;
        public static final int k = 0x00000005;
        /**
         * Ten entries, the last five being attr b, i, j, k and l; m through v (0 to 9) index them,
         * e.g. l[u] = l[8] = 0x7f0300b3, which is attr.k.
         */
        public static final int[] l = { 0x01010532, 0x01010533,
                0x0101053f, 0x0101056f, 0x01010570, 0x7f0300a9,
                0x7f0300b1, 0x7f0300b2, 0x7f0300b3, 0x7f030176 };
        public static final int m = 0x00000000;
        public static final int n = 0x00000001;
        public static final int o = 0x00000002;
        public static final int p = 0x00000003;
        public static final int q = 0x00000004;
        public static final int r = 0x00000005;
        public static final int s = 0x00000006;
        public static final int t = 0x00000007;
        public static final int u = 0x00000008;
        public static final int v = 0x00000009;
        /**
         * Twelve entries, none from the attr block; x through I (0 to 11) index them, so inserting
         * or removing an entry shifts every later index constant.
         */
        public static final int[] w = { 0x0101019d, 0x0101019e,
                0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4,
                0x01010201, 0x0101020b, 0x01010510, 0x01010511,
                0x01010512, 0x01010513 };
        public static final int x = 0x00000000;
        public static final int y = 0x00000001;
        public static final int z = 0x00000002;
        public static final int A = 0x00000003;
        public static final int B = 0x00000004;
        public static final int C = 0x00000005;
        public static final int D = 0x00000006;
        public static final int E = 0x00000007;
        public static final int F = 0x00000008;
        public static final int G = 0x00000009;
        public static final int H = 0x0000000a;
        public static final int I = 0x0000000b;
        /**
         * Two entries indexed by K and L (0 and 1); its first value 0x010101a5 also opens
         * styleable.a.
         */
        public static final int[] J = { 0x010101a5, 0x01010514 };
        public static final int K = 0x00000000;
        public static final int L = 0x00000001;
    }
}
