package com.wellelor.input_sogou.utlis;

import android.text.TextUtils;

import app.ime.core.ImeSettings;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.EmojiBean;
import com.wellelor.input_sogou.bean.EmojiTabBean;
import com.wellelor.input_sogou.service.ImeService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转码工具类
 *
 */
public class EmojiUtils {

    /**
     * 判断内容中是否有表情包
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (codePoint >= 0xD800 && codePoint <= 0xDBFF) {
                if (i < len - 1) {
                    char low = source.charAt(i + 1);
                    int uc = 0x10000 + (codePoint - 0xd800) * 0x400 + (low - 0xdc00);
                    if (uc >= 0x1d000 && uc <= 0x1f77f) {
                        return true;
                    }
                }
            } else {
                if (codePoint >= 0x2100 && codePoint <= 0x27ff && codePoint != 0x263b) {
                    return true;
                } else if (codePoint >= 0x2b05 && codePoint <= 0x2b07) {
                    return true;
                } else if (codePoint >= 0x2934 && codePoint <= 0x2935) {
                    return true;
                } else if (codePoint >= 0x3297 && codePoint <= 0x3299) {
                    return true;
                } else if (codePoint == 0xa9 || codePoint == 0xae || codePoint == 0x303d || codePoint == 0x3030
                        || codePoint == 0x2b55 || codePoint == 0x2b1c
                        || codePoint == 0x2b1b || codePoint == 0x2b50
                        || codePoint == 0x231a) {
                    return true;
                }
                if (source.length() > 1 && i < source.length() - 1) {
                    char next = source.charAt(i + 1);
                    if (next == 0x20e3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 将内容中的表情等无效字符逐个替换为'1'(一个表情可能占一个或两个字符)
     */
    public static String replaceInvalidChars(String source) {
        if (!containsEmoji(source)){
            return source;
        }
        StringBuilder sb = null;
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isInvalidXmlChar(codePoint)) {
                if (sb == null) {
                    sb = new StringBuilder(source.length());
                }
                sb.append(codePoint);
            } else {
                if (sb == null) {
                    sb = new StringBuilder(source.length());
                }
                //每个无效字符替换为一个数字，使长度保持不变，方便统一处理
                sb.append('1');
            }

        }
        if (sb == null) {
            return source;
        }else {
            return sb.toString();
        }
    }

    public static boolean isInvalidXmlChar(char c) {
        return c != 0 && c != 0x9 && c != 0xA && c != 0xD && (c < 0x20 || c > 0xd7ff) &&
                (c < 0xe000 || c > 0xfffd) && (c < 0x10000 || c > 0x10ffff);
    }

    /**
     * 解码Unicode转义序列
     */
    public static String decodeUnicodeEscapes(String str) {
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            String foundText = matcher.group().toString();
            foundText = foundText.substring(1, foundText.length() - 1);
            try {
                str = str.replace(matcher.group().toString(), new String(Character.toChars(Integer.parseInt(foundText, 16))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    //获取表情的描述，找不到时返回原内容
    public static String getEmojiDescription(ImeService c, String value) {
        if (c.emojiTabs.size() == 0) {
            return value;
        }
        int size = c.emojiTabs.size();
        for (int i = 0; i < size; i++) {
            ArrayList<EmojiBean> lists = c.emojiTabs.get(i).list;
            int length = lists.size();
            for (int j = 0; j < length; j++) {
                if (lists.get(j).content.equals(value)) {
                    return lists.get(j).des;
                }
            }
        }
        return value;
    }


    public static void loadEmojiFromPrefs(ImeService c){
        if (c.emojiTabs.size() == 0) {
            return;
        }
        ArrayList<EmojiBean> list = c.emojiTabs.get(0).list;
        String jsonString = ImeSettings.getInstance(c).getRecentlyEmoji();
        if (!TextUtils.isEmpty(jsonString)) {
            ArrayList<EmojiBean> emojiBeans = JsonUtils.fromJsonString(jsonString, new TypeToken<ArrayList<EmojiBean>>() {
            });
            if (emojiBeans != null) {
                c.emojiTabs.get(0).list = emojiBeans;
            }
        } else {
            ImeSettings.getInstance(c).setRecentlyEmoji(JsonUtils.toJson2(list));
        }
    }

    /**
     * 加载原始表情列表数据
     */
    public static void loadEmojiList(ImeService c) {
        try {
            c.emojiTabs.clear();
            String jsonString = FileUtils.readStreamToString(c.getResources().openRawResource(R.raw.emoji_list));
            ArrayList<EmojiTabBean> emojiTabs = JsonUtils.fromJsonString(jsonString, new TypeToken<ArrayList<EmojiTabBean>>() {
            });
            if (emojiTabs != null) {
                c.emojiTabs.addAll(emojiTabs);
                loadEmojiFromPrefs(c);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


    public static String compressRepeatedEmoji(String source) {
        String patternStr = "[^\\u0000-\\uFFFF]";
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(source);
        StringBuilder sb = new StringBuilder();
        String lastMatcherGroup = null;
        int lastMatcherStartIndex = 0;
        int lastMatcherEndIndex = 0;
        int continuousCount = 0;
        while (matcher.find()) {
            String currentMatcherGroup = matcher.group();
            int currentMatcherStartIndex = matcher.start();
            int currentMatcherEndIndex = matcher.end();
            if (lastMatcherGroup == null) {
                if (currentMatcherStartIndex > 0) {
                    sb.append(source.substring(0, currentMatcherStartIndex));
                }
                continuousCount = 1;
            } else {
                if (lastMatcherEndIndex == currentMatcherStartIndex) {
                    if (currentMatcherGroup.equals(lastMatcherGroup)) {
                        continuousCount++;
                    } else {
                        if (continuousCount <= 2) {
                            for (int i = 0; i < continuousCount; i++) {
                                sb.append(lastMatcherGroup);
                            }
                        } else {
                            sb.append(continuousCount);
                            sb.append("个");
                            sb.append(lastMatcherGroup);
                        }
                        continuousCount = 1;
                    }
                } else {
                    if (continuousCount > 2) {
                        sb.append(continuousCount);
                        sb.append("个");
                        sb.append(lastMatcherGroup);
                    } else {
                        for (int i = 0; i < continuousCount; i++) {
                            sb.append(lastMatcherGroup);
                        }
                    }
                    sb.append(source.substring(lastMatcherEndIndex, currentMatcherStartIndex));
                    continuousCount = 1;
                }
            }
            lastMatcherEndIndex = currentMatcherEndIndex;
            lastMatcherGroup = currentMatcherGroup;
        }
        if (lastMatcherGroup == null) {
            return source;
        }
        if (continuousCount > 2) {
            sb.append(continuousCount);
            sb.append("个");
            sb.append(lastMatcherGroup);
        } else {
            for (int i = 0; i < continuousCount; i++) {
                sb.append(lastMatcherGroup);
            }
        }
        if (lastMatcherEndIndex != source.length()) {
            sb.append(source.substring(lastMatcherEndIndex));
        }
        return sb.toString();
    }
}
