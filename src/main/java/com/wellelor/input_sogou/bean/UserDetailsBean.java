/*
 * Account record in private fields with getter and setter pairs: the credential fields Passwd and
 * Token, identity fields, Integral and Amount as doubles, three long time values and a binding
 * flag. toString masks the two credential fields but prints every other field, Phone included.
 */
package com.wellelor.input_sogou.bean;

public class UserDetailsBean {

    private String Mode;

    /**
     * getPasswd returns the value as stored; only toString hides it.
     */
    private String Passwd;

    private String NickName;

    private String Token;

    private String UserId;

    private String UserName;

    private String Phone;

    private int UserType;

    /**
     * Integral and Amount are doubles, so sums built from them can pick up binary rounding error.
     */
    private double Integral;

    private double Amount;

    /**
     * TokenExpiredTime, ExpiredTime and PayTime are longs with no unit fixed here, so any
     * comparison must use the unit the setter's caller used.
     */
    private long TokenExpiredTime;

    private long ExpiredTime;

    /**
     * The accessors are isBinding and setBinding, so tools that derive property names from
     * accessors see binding, not IsBinding.
     */
    private boolean IsBinding;

    private long PayTime;

    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    public String getPasswd() {
        return Passwd;
    }

    public void setPasswd(String passwd) {
        Passwd = passwd;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public double getIntegral() {
        return Integral;
    }

    public void setIntegral(double integral) {
        Integral = integral;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public long getTokenExpiredTime() {
        return TokenExpiredTime;
    }

    public void setTokenExpiredTime(long tokenExpiredTime) {
        TokenExpiredTime = tokenExpiredTime;
    }

    public long getExpiredTime() {
        return ExpiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        ExpiredTime = expiredTime;
    }

    public boolean isBinding() {
        return IsBinding;
    }

    public void setBinding(boolean binding) {
        IsBinding = binding;
    }

    public long getPayTime() {
        return PayTime;
    }

    public void setPayTime(long payTime) {
        PayTime = payTime;
    }

    @Override
    public String toString() {
        // Passwd and Token print as *** when set and as null when null, so a log line shows
        // whether each exists without its value; e.g. Token abc gives Token='***', while a null
        // Token gives Token='null'.
        return "UserDetailsBean{" +
                "Mode='" + Mode + '\'' +
                ", Password='" + (Passwd == null ? null : "***") + '\'' +
                ", NickName='" + NickName + '\'' +
                ", Token='" + (Token == null ? null : "***") + '\'' +
                ", UserId='" + UserId + '\'' +
                ", UserName='" + UserName + '\'' +
                ", Phone='" + Phone + '\'' +
                ", Integral=" + Integral +
                ", Amount=" + Amount +
                ", TokenExpiredTime=" + TokenExpiredTime +
                ", ExpiredTime=" + ExpiredTime +
                ", IsBinding=" + IsBinding +
                ", PayTime=" + PayTime +
                ", UserType=" + UserType +
                '}';
    }
}
