/*
 * Request body: provider preset at construction, model, requestId, sessionId, a list of
 * VivoImageInfoBean messages and a free-form extra map.
 */
package com.wellelor.input_sogou.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class VivoImageBodyBean {

    public String provider = "vivo";

    public String model;

    public String requestId;

    public String sessionId;

    public ArrayList<VivoImageInfoBean> messages;

    public HashMap<String,Object> extra;

}
