/*
 * Holds a message string and a reply string; no behaviour.
 */
package com.wellelor.input_sogou.bean;

public class VivoStreamResultBean {

    public String message;

    public String reply;

}
