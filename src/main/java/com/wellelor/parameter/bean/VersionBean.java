package com.wellelor.parameter.bean;

import java.io.Serializable;

/**
 * A build offered by the update server. Passed to UpdateDialogActivity as the "update_info" extra.
 */
public class VersionBean implements Serializable {
    private int code;
    private String name;
    private String app_name;
    private String url;
    private String content;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
