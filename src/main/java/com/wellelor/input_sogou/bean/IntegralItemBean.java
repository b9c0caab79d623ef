/*
 * Row record with Id, HourLong, Integral, ItemName, Mode and Description, plus creator and updater
 * names whose times are kept as Strings.
 */
package com.wellelor.input_sogou.bean;

import androidx.annotation.NonNull;

public class IntegralItemBean {

    public String Id;

    public double HourLong;

    public double Integral;

    public String ItemName;

    public int Mode;

    public String Description;

    public String Creater;

    public String CreateTime;

    public String Updater;

    public String UpdateTime;

    @Override
    @NonNull
    public String toString() {
        // Prints only HourLong and Integral, e.g. 1.5 and 10.0 give IntegralItemBean{1.5 10.0};
        // string concatenation never yields null, so @NonNull holds.
        return "IntegralItemBean{" + HourLong + " " + Integral + "}";
    }
}
