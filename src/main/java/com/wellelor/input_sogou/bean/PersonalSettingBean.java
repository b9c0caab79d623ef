/*
 * Ties an xmlRes id and a title to a list of PersonalSettingContentBean entries.
 */
package com.wellelor.input_sogou.bean;

import java.util.ArrayList;

/**
 * key名称 xml文件 详细描述
 */
public class PersonalSettingBean {

    public int xmlRes;

    public String title;

    public ArrayList<PersonalSettingContentBean> content;

}
