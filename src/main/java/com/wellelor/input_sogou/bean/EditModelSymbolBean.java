/*
 * Title and value string pair with a flag marking the selected item.
 */
package com.wellelor.input_sogou.bean;

public class EditModelSymbolBean {

    public boolean isSelectItem;

    public String title;

    public String value;

}
