/*
 * Holds seven String fields: Platform, OS and BaoYi, each with a version field, plus AndroidId.
 * Every field is exposed both as a public field and through a matching getter and setter.
 */
package com.wellelor.input_sogou.bean;

public class RequestUserAgentBean {

    /**
     * The fields are public, so callers can write them directly without the setters; both routes
     * change the same field.
     */
    public String Platform;
    public String PlatformVersion;
    public String OS;
    public String OSVersion;
    public String BaoYi;
    public String BaoYiVersion;
    public String AndroidId;

    public String getAndroidId() {
        return AndroidId;
    }

    public String getBaoYi() {
        return BaoYi;
    }

    public String getBaoYiVersion() {
        return BaoYiVersion;
    }

    public String getOS() {
        return OS;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getPlatform() {
        return Platform;
    }

    public String getPlatformVersion() {
        return PlatformVersion;
    }

    public void setAndroidId(String androidId) {
        AndroidId = androidId;
    }

    public void setBaoYi(String baoYi) {
        BaoYi = baoYi;
    }

    public void setBaoYiVersion(String baoYiVersion) {
        BaoYiVersion = baoYiVersion;
    }

    /**
     * The parameter has the same name as the field, so this.OS is needed; setters whose parameter
     * names start lower-case assign the field without this.
     */
    public void setOS(String OS) {
        this.OS = OS;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public void setPlatform(String platform) {
        Platform = platform;
    }

    public void setPlatformVersion(String platformVersion) {
        PlatformVersion = platformVersion;
    }
}
