package com.wellelor.parameter.bean;

import java.util.ArrayList;

/**
 * Remote config: its name/value entries and the server time they were set, which the next request
 * sends back.
 */
public class ConfigBean {
    private long timestamp;
    private ArrayList<ParamsBean> data;

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<ParamsBean> getData() {
        return data == null ? new ArrayList<ParamsBean>() : data;
    }
}
