/*
 * Serializable summary with cateId, cnt, showName and province, all held as Strings, cnt included.
 */
package com.wellelor.input_sogou.bean;

import java.io.Serializable;

public class DictBriefInfoBean implements Serializable {

    public String cateId;

    public String cnt;

    public String showName;

    public String province;
}
