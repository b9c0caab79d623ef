/*
 * Carries requestId and sessionId, with content kept as a single String.
 */
package com.wellelor.input_sogou.bean;

public class VivoImageIdentityBean {

    public String requestId;

    public String sessionId;

    public String content;

}
