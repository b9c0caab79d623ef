/*
 * Moves settings between XML and the app. One method reads a preference file written as typed tags
 * and loads each recognised entry into the SharedPreferences store of the same name. The other
 * walks a compiled XML resource and collects entries whose title attribute is a resource reference
 * into a PersonalSettingBean. Both open their stream or parser before parsing and close it in a
 * finally block, and neither keeps state between calls.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import com.wellelor.input_sogou.bean.PersonalSettingBean;
import com.wellelor.input_sogou.bean.PersonalSettingContentBean;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PreferenceXmlUtils {

    /**
     * 从 path/fileName.xml 读取序列化的配置，写入名为 fileName 的 SharedPreferences。
     *
     * @param context  上下文
     * @param path     XML文件所在目录
     * @param fileName SharedPreferences名称，同时也是XML文件名（不含扩展名）
     */
    public static void restorePreferencesFromXml(Context context,String path, String fileName) throws Throwable {
        // For example, path "/sdcard/backup" and fileName "keyboard" read
        // "/sdcard/backup/keyboard.xml" into the store named "keyboard".
        String xmlfileName = path+"/" + fileName + ".xml";
        SharedPreferences preferences = SharedPrefsUtils.getPreferences(context, fileName);
        FileInputStream fis = new FileInputStream(xmlfileName);
        try {
        String tagName = "";
        XmlPullParser xp = Xml.newPullParser();
        xp.setInput(fis, "UTF-8"); //为Pull解释器设置要解析的XML数据
        int event = xp.getEventType();
        // All puts go through this one editor, which is applied only after the whole document
        // parses; a parse or number error thrown earlier leaves the store unchanged, while the
        // finally block still closes the stream.
        SharedPreferences.Editor editor = preferences.edit();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tagName = xp.getName();
                    // Attributes are read by position, not by name: attribute 0 is the key and
                    // attribute 1 the value, so <int name="size" value="12"/> becomes
                    // putInt("size", 12). Tag names match case-insensitively, and any other tag,
                    // such as the enclosing root, is skipped.
                    if (xp.getAttributeCount() == 2) {
                        switch (tagName.toLowerCase()) {
                            case "boolean":
                                editor.putBoolean(xp.getAttributeValue(0), Boolean.parseBoolean(xp.getAttributeValue(1)));
                                break;
                            case "int":
                                editor.putInt(xp.getAttributeValue(0), Integer.parseInt(xp.getAttributeValue(1)));
                                break;
                            case "long":
                                editor.putLong(xp.getAttributeValue(0), Long.parseLong(xp.getAttributeValue(1)));
                                break;
                            case "float":
                                editor.putFloat(xp.getAttributeValue(0), Float.parseFloat(xp.getAttributeValue(1)));
                                break;
                            case "string":
                                editor.putString(xp.getAttributeValue(0), xp.getAttributeValue(1));
                                break;
                        }
                    } else if (xp.getAttributeCount() == 1) {
                        if (tagName.toLowerCase().equals("string")) {
                            editor.putString(xp.getAttributeValue(0), xp.nextText());
                        }
                    }
                    break;


            }
            event = xp.next();
        }
        // apply writes asynchronously, so the method can return before the file on disk holds the
        // new values.
        editor.apply();
        } finally {
            fis.close();
        }
    }

    /**
     * 根据R.xml ID加载一个PersonalSettingBean集合
     *
     * @param xmlID       标题的字符串资源ID
     * @param contentBean 要解析的R.xml资源ID，读取其中 <preference title="" summary="" />
     * @return 加载得到的PersonalSettingBean，解析出错时内容可能不完整
     */
    public static PersonalSettingBean loadPersonalSettingBean(Context context, int xmlID, int contentBean) throws Throwable {
        PersonalSettingBean settingBean = new PersonalSettingBean();
        // The parser reads the XML resource given by contentBean, while xmlID only supplies the
        // title string of the bean.
        XmlResourceParser xmlResourceParser = context.getResources().getXml(contentBean);
        try {
            settingBean.title = context.getString(xmlID);
            settingBean.xmlRes = contentBean;
            // Zero equals XmlPullParser.START_DOCUMENT, so the loop starts at the document start
            // and inspects every event in turn.
            int event = 0; //解析开始标记为0
            ArrayList<PersonalSettingContentBean> list = new ArrayList<>();
            while (event != XmlPullParser.END_DOCUMENT) { //指针为指到文档的结尾
                PersonalSettingContentBean personalSettingContentBean = new PersonalSettingContentBean();
                // The attribute count is -1 for events other than start tags, so only elements can
                // contribute entries.
                for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
                    //这里满足的条件是只有添加了title属性的preference且title为R.id为@开头的id才会加载到集合中.
                    if (xmlResourceParser.getAttributeName(i).equals("title") &&
                            xmlResourceParser.getAttributeValue(i).contains("@"))
                        personalSettingContentBean.title = context.getString(Integer.parseInt(xmlResourceParser.getAttributeValue(i).replace("@", "")));

                    // A summary reference fills des the same way: the value is "@" followed by a
                    // decimal id, so "@123" is parsed as 123 and looked up with getString.
                    if (xmlResourceParser.getAttributeName(i).equals("summary") &&
                            xmlResourceParser.getAttributeValue(i).contains("@"))
                        personalSettingContentBean.des = context.getString(Integer.parseInt(xmlResourceParser.getAttributeValue(i).replace("@", "")));

                }
                // The entry is added after all attributes are read, if a title is set.
                if (!TextUtils.isEmpty(personalSettingContentBean.title)) {
                    list.add(personalSettingContentBean);
                }
                // The same list object is reassigned on each pass, so entries gathered before an
                // exception stay in the returned bean.
                settingBean.content = list;
                event = xmlResourceParser.next(); //获取到下一个事件
            }
        } catch (Exception e) {
            // Any parse, number or missing-resource error ends the loop here, and the partly
            // filled bean is returned instead of the error being thrown.
            e.printStackTrace();
        } finally {
            xmlResourceParser.close();
        }
        return settingBean;
    }

}
