// Stand-in for the vendor SDK's growable byte buffer (com.sohu.inputmethod.util).
package com.sohu.inputmethod.util;

public class ExpandableByteArray {
    private byte[] data = new byte[0];

    public void ensureCapacity(int capacity) {
        if (data.length < capacity) {
            byte[] grown = new byte[capacity];
            System.arraycopy(data, 0, grown, 0, data.length);
            data = grown;
        }
    }

    public byte[] array() {
        return data;
    }
}
