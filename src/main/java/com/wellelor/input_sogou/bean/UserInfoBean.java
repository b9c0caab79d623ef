/*
 * User profile in private fields with getter and setter pairs: credentials, contact fields, a
 * Problem and Answer pair, Integral and Amount as doubles, and CreateTime, State and Token as
 * Strings. toString masks the password and the answer and omits some fields.
 */
package com.wellelor.input_sogou.bean;

public class UserInfoBean {

    private String Mode;

    private String Passwd;

    private String UserId;

    private String UserName;

    /**
     * Sex, State and CreateTime are plain Strings, so no format or allowed values are checked
     * here.
     */
    private String Sex;

    private String Phone;

    private String QQ;

    private String Weixin;

    private String EMail;

    private String Address;

    /**
     * Integral and Amount have the same names and types as in UserDetailsBean, but the two classes
     * share no code and neither converts to the other here.
     */
    private double Integral;

    private double Amount;

    private String Problem;

    private String Answer;

    private String CreateTime;

    private String State;

    /**
     * getToken returns Token as stored; toString leaves Token out rather than masking it.
     */
    private String Token;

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

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getQQ() {
        return QQ;
    }

    /**
     * The parameter has the same name as the field, so this.QQ is needed; without it the
     * assignment would write the parameter to itself.
     */
    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getWeixin() {
        return Weixin;
    }

    public void setWeixin(String weixin) {
        Weixin = weixin;
    }

    public String getEMail() {
        return EMail;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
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

    public String getProblem() {
        return Problem;
    }

    public void setProblem(String problem) {
        Problem = problem;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getToken() {
        return Token;
    }

    /**
     * The parameter has the same name as the field, so this.Token is needed, as in setQQ and
     * setEMail.
     */
    public void setToken(String Token) {
        this.Token = Token;
    }

    @Override
    public String toString() {
        // userPasswd and userAnswer always print as ***, even when null, unlike UserDetailsBean,
        // which prints null; Mode and Token are left out entirely, and Sex appears under the label
        // userSax.
        return "UserInfoBean [userId=" + UserId + ", userName=" + UserName
                + ", userPasswd=***" + ", userSax=" + Sex
                + ", userPhone=" + Phone + ", userQQ=" + QQ + ", userWeixin="
                + Weixin + ", userEMail=" + EMail + ", userAddress=" + Address
                + ", userIntegral=" + Integral + ", userAmount=" + Amount
                + ", userProblem=" + Problem + ", userAnswer=***"
                + ", userCreateTime=" + CreateTime + ", userState=" + State
                + "]";
    }
}
