/*
 * Maps one key string and keyCode to a list of content strings.
 */
package com.wellelor.input_sogou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomPhrasesBean implements Serializable {

    public String key;

    public int keyCode;

    public ArrayList<String> content;

    @Override
    public String toString() {
        // Prints content through ArrayList.toString inside quotes, e.g. key a, keyCode 29 and
        // content [x, y] give CustomPhrasesBean{key='a', keyCode=29, content='[x, y]'}.
        return "CustomPhrasesBean{" +
                "key='" + key + '\'' +
                ", keyCode=" + keyCode +
                ", content='" + content + '\'' +
                '}';
    }
}
