/*
 * Entry with title, itemName, itemDes, the flags isSelectItem and defalutSelect, and ints index,
 * value and sdkVersion.
 */
package com.wellelor.input_sogou.bean;

public class RotorBean {

    public String title;

    public String itemName;

    public String itemDes;

    public boolean isSelectItem;

    public boolean defalutSelect;

    public int index;

    public int value;

    public int sdkVersion;

}
