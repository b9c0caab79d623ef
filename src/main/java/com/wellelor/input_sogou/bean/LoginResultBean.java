/*
 * Nothing here assigns the field, so the getter returns null until something fills it.
 */
package com.wellelor.input_sogou.bean;

/**
 * 登录、备份接口的返回：上次备份时间。
 */
public class LoginResultBean {
    private String last_backup_time;

    public String getLast_backup_time() {
        return last_backup_time;
    }
}
