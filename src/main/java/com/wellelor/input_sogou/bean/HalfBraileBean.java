/*
 * Holds des, text, keyCode and an isLeft flag; toString prints all four fields and quotes the two
 * strings.
 */
package com.wellelor.input_sogou.bean;

public class HalfBraileBean {

    public String des;

    public String text;

    public int keyCode;

    public boolean isLeft;

    @Override
    public String toString() {
        return "HalfBraileBean{" +
                "des='" + des + '\'' +
                ", text='" + text + '\'' +
                ", keyCode=" + keyCode +
                ", isLeft=" + isLeft +
                '}';
    }
}
