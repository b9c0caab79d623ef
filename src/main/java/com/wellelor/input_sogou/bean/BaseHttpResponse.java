/*
 * Holds Data, Msg and State behind getters and setters. Data is typed as String, so any structured
 * payload reaches callers as text.
 */
package com.wellelor.input_sogou.bean;

public class BaseHttpResponse {

    private String Data;

    private String Msg;

    private boolean State;

    public String getData() {
        return Data;
    }

    public String getMsg() {
        return Msg;
    }

    public boolean isState() {
        return State;
    }

    public void setData(String data) {
        Data = data;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public void setState(boolean state) {
        State = state;
    }
}
