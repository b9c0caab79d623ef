/*
 * A plain holder of one name and its string value, with no setters.
 */
package com.wellelor.parameter.bean;

/**
 * One remote config entry.
 */
public class ParamsBean {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
