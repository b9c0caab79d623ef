/*
 * Turns a JSON object string into a UserInfoBean by copying known keys from the String map that
 * JsonUtils builds. A null map yields null. Otherwise a bean is returned with each non-empty field
 * set; empty or absent ones keep the bean's defaults. Amount and Integral are parsed as doubles,
 * each on its own.
 */
package app.ime.core;

import android.text.TextUtils;

import com.wellelor.input_sogou.bean.UserInfoBean;
import com.wellelor.input_sogou.utlis.JsonUtils;

import java.util.Map;

/**
 * 用户信息解析器类，负责从JSON字符串中解析用户信息并创建UserInfoBean对象。
 */
public class UserInfoParser {


    /**
     * 解析JSON字符串为UserInfoBean对象。
     *
     * @param userInfoJson 包含用户信息的JSON字符串。
     * @return 如果成功解析，则返回UserInfoBean对象；否则返回null。
     */
    public UserInfoBean parseUserInfo(String userInfoJson) {


        // Stays null unless parseJsonToMap returns a map.
        UserInfoBean userInfoBean = null;
        Map<String, String> map = JsonUtils.parseJsonToMap(userInfoJson);
        if (map != null) {
            userInfoBean = new UserInfoBean();

            // Each field is copied only when its value is non-empty, so an empty string in the
            // JSON never overwrites the bean's default.
            if (!TextUtils.isEmpty(map.get("Mode"))) {
                userInfoBean.setMode(map.get("Mode"));
            }

            if (!TextUtils.isEmpty(map.get("UserId"))) {
                userInfoBean.setUserId(map.get("UserId"));
            }

            if (!TextUtils.isEmpty(map.get("Address"))) {
                userInfoBean.setAddress(map.get("Address"));
            }

            if (!TextUtils.isEmpty(map.get("Answer"))) {
                userInfoBean.setAnswer(map.get("Answer"));
            }

            if (!TextUtils.isEmpty(map.get("CreateTime"))) {
                userInfoBean.setCreateTime(map.get("CreateTime"));
            }

            if (!TextUtils.isEmpty(map.get("EMail"))) {
                userInfoBean.setEMail(map.get("EMail"));
            }

            if (!TextUtils.isEmpty(map.get("UserName"))) {
                userInfoBean.setUserName(map.get("UserName"));
            }

            if (!TextUtils.isEmpty(map.get("Passwd"))) {
                userInfoBean.setPasswd(map.get("Passwd"));
            }

            if (!TextUtils.isEmpty(map.get("Phone"))) {
                userInfoBean.setPhone(map.get("Phone"));
            }

            if (!TextUtils.isEmpty(map.get("Problem"))) {
                userInfoBean.setProblem(map.get("Problem"));
            }

            if (!TextUtils.isEmpty(map.get("QQ"))) {
                userInfoBean.setQQ(map.get("QQ"));
            }

            if (!TextUtils.isEmpty(map.get("Sex"))) {
                userInfoBean.setSex(map.get("Sex"));
            }

            if (!TextUtils.isEmpty(map.get("State"))) {
                userInfoBean.setState(map.get("State"));
            }

            if (!TextUtils.isEmpty(map.get("WeiXin"))) {
                userInfoBean.setWeixin(map.get("WeiXin"));
            }

            // Each number has its own try. A bad Amount such as "abc" is logged and skipped, while
            // a valid Integral is still set.
            try {
                if (!TextUtils.isEmpty(map.get("Amount"))) {
                    userInfoBean.setAmount(Double.parseDouble(map.get("Amount")));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            try {
                if (!TextUtils.isEmpty(map.get("Integral"))) {
                    userInfoBean.setIntegral(Double.parseDouble(map.get("Integral")));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // A bean whose keys were all absent is still returned, not null.
        return userInfoBean;

    }
}
