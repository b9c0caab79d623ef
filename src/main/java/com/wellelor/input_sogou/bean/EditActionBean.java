/*
 * Records a word with an int type, a source string and an int position.
 */
package com.wellelor.input_sogou.bean;

public class EditActionBean {

    public String word;

    public int type;

    public String source;

    public int position;
}
