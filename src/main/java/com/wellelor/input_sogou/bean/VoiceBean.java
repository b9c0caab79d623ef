/*
 * Name and value string pair with an isSelect flag.
 */
package com.wellelor.input_sogou.bean;

public class VoiceBean {

    public String name;

    public String value;

    public boolean isSelect;
}
