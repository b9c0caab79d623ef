// Stand-in for the vendor's white-list body cipher (com.sohu.inputmethod.internet.flx). The
// vendor's cipher cannot be had: the stand-in sends and reads the protobuf bytes as they are.
package com.sohu.inputmethod.internet.flx;

public class AthenaProtobufInterface {
    public static byte[] encryptProto(byte[] data, int mode) {
        return data;
    }

    public static byte[] decryptProto(byte[] data) {
        return data;
    }
}
