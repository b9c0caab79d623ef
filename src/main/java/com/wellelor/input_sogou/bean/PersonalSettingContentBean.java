/*
 * A title and des pair, held in the list PersonalSettingBean.content.
 */
package com.wellelor.input_sogou.bean;

/**
 * 详细描述
 */
public class PersonalSettingContentBean {

    public String title;

    public String des;

}
