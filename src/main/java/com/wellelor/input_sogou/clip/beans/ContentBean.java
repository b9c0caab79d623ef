/*
 * Pairs a content string with an int Mode, both plain fields set and read through accessors.
 */
package com.wellelor.input_sogou.clip.beans;

public class ContentBean {
    private String Content;
    private int Mode;

    public String getContent() {
        return Content;
    }

    public int getMode() {
        return Mode;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setMode(int mode) {
        Mode = mode;
    }
}
