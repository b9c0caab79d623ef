/*
 * Nothing here assigns or decodes the string; the getter returns it as stored, or null.
 */
package com.wellelor.input_sogou.bean;

/**
 * 恢复接口的返回：Base64 编码的 zip（设置或词库）。
 */
public class RestoreBean {
    private String setting;

    public String getSetting() {
        return setting;
    }
}
