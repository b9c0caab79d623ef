/*
 * Pairs a content string with its des string; no behaviour.
 */
package com.wellelor.input_sogou.bean;

public class EmojiBean {

    public String content;

    public String des;
}
