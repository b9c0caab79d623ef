/*
 * Holds name, label, icon, priority and a system flag; toString prints only the name, e.g.
 * TtsEngineInfo{name=x}.
 */
package com.wellelor.input_sogou.bean;

public class TtsEngineInfo {

    public String name;

    public String label;

    public int icon;

    public int priority;

    public boolean system;

    @Override
    public String toString() {
        return "TtsEngineInfo{" +
                "name=" + name +
                '}';
    }

}
