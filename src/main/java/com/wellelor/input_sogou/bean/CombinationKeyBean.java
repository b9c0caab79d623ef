/*
 * Serializable record linking a main key type and a second key, as both code and string, to a
 * rotor id and title, plus a selection flag.
 */
package com.wellelor.input_sogou.bean;

import java.io.Serializable;

public class CombinationKeyBean implements Serializable {

    public int mainKeyType;

    public int secondKeyCode;

    public int rotorId;

    public String rotorTitle;

    public boolean isSelectItem;

    public String secondKey;
}
