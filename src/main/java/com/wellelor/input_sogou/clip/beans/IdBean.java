/*
 * Wraps a single long Id behind a getter and setter.
 */
package com.wellelor.input_sogou.clip.beans;

public class IdBean {
    private long Id;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }
}
