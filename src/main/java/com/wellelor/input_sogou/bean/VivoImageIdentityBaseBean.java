/*
 * Envelope pairing a code and msg with a VivoImageIdentityBean data payload.
 */
package com.wellelor.input_sogou.bean;

public class VivoImageIdentityBaseBean {

    public VivoImageIdentityBean data;

    public int code;

    public String msg;

}
