/*
 * Holds two doubles, Integral and PayIntegral, with no behaviour.
 */
package com.wellelor.input_sogou.bean;

public class IntegralBean {

    public double Integral;

    public double PayIntegral;
}
