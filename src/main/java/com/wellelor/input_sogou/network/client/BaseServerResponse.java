/*
 * Plain serializable holder for the state code, payload and message returned by every server
 * interface.
 */
package com.wellelor.input_sogou.network.client;

import java.io.Serializable;

/**
 * 所有接口返回数据格式
 */
public class BaseServerResponse implements Serializable {

    public static final long serialVersionUID = 2561159070460523099L;
    public int State;
    public Object Data;
    public String Msg;
}
