/*
 * Pairs an int version with its des text; both fields are public and mutable.
 */
package com.wellelor.input_sogou.bean;

public class AIUpdateLogBean {

    public int version;

    public String des;

}
