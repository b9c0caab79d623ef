/*
 * One message with role, content and contentType, plus a provider string preset at construction.
 */
package com.wellelor.input_sogou.bean;

public class VivoImageInfoBean {

    public String provider = "vivo";

    public String role;

    public String content;

    public String contentType;

}
