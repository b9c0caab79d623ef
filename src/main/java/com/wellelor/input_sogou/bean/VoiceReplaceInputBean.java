/*
 * Serializable entry pairing sourceText with replaceText, with isSelect, isUse and isPrecise flags
 * and an int sort.
 */
package com.wellelor.input_sogou.bean;

import java.io.Serializable;

public class VoiceReplaceInputBean implements Serializable {

    public String sourceText;

    public String replaceText;

    public boolean isSelect;

    public boolean isUse;

    public int sort;

    public boolean isPrecise;
}
