/*
 * Result record: caption text, a success flag, code and msg, four is_ flags and a double score.
 */
package com.wellelor.input_sogou.bean;

public class VivoImageEasyBean {

    public String caption;

    public boolean success;

    public int code;

    public String msg;

    public boolean is_low_score;

    public boolean is_bad;

    public boolean is_too_long;

    public boolean is_blur;

    public double score;
}
