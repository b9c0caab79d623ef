package com.wellelor.input_sogou.bean;

/**
 * 只表示成功、不带内容的接口返回。
 */
public class SimpleMessageBean {
}
