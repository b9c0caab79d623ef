/*
 * Holds a single public text String and nothing else.
 */
package com.wellelor.input_sogou.bean;

public class VivoImageIdentityContentBean {

    public String text;

}
