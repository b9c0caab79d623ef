/*
 * Holds text, result_id, an is_last flag, an int reformation and a wordtype string.
 */
package com.wellelor.input_sogou.bean;

public class VivoRecognizerResultBean {

    public String text;

    public int result_id;

    public boolean is_last;

    public int reformation;

    public String wordtype;
}
