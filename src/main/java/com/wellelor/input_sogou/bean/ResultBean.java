/*
 * Generic response wrapper holding an int ret_code, a payload of type T and an err_msg String.
 */
package com.wellelor.input_sogou.bean;

public class ResultBean <T>{
    private int ret_code;
    /**
     * Type erasure means an instance does not record T at runtime, so code that fills data
     * reflectively must be given the concrete type.
     */
    private T data;
    private String err_msg;

    public T getData() {
        return data;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public int getRet_code() {
        return ret_code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }
}
