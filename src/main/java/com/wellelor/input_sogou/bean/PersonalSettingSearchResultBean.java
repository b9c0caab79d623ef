/*
 * Links one matched content entry back to its xmlRes, its title and a from string.
 */
package com.wellelor.input_sogou.bean;

/**
 * 搜索结果
 */
public class PersonalSettingSearchResultBean {

    public int xmlRes;

    public PersonalSettingContentBean content;

    public String title;

    public String from;
}
