/*
 * Builds emoji lookup data for QQ or WeChat, chosen by service flags, and answers lookups that map
 * typed codes to emoji. For QQ, a raw table of hex codes to emoji strings goes into emojiIndex.
 * The current input text is then decoded, which replaces marker pairs with emoji and adds beans to
 * emojiList. That list is sorted by key length to set minKeyLength and maxKeyLength. For WeChat, a
 * raw list fills emojiMap for lookupEmojiName. The forward and backward matchers scan text through
 * the service's chatHelper, not this object's list.
 */
package app.ime.input;

import android.text.TextUtils;
import android.util.SparseArray;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.QQWechatEmojiBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * emoji表情
 */
public class EmojiManager {
    public ImeService imeService;
    // 存储QQ表情编码信息
    public SparseArray<SparseArray<String>> emojiIndex = new SparseArray<SparseArray<String>>();
    // 存储微信表情编码信息
    public HashMap<String, String> emojiMap = new HashMap<String, String>();
    // 存储QQ或者微信的表情数据
    public ArrayList<QQWechatEmojiBean> emojiList = new ArrayList<>();

    // 表情码最小长度
    public int minKeyLength = 0;
    // 表情码最大长度
    public int maxKeyLength = 0;

    public EmojiManager(ImeService imeService) {
        this.imeService = imeService;
        // QQ takes precedence when both flags are set, and its table is registered only if loading
        // succeeded.
        if (imeService.qqFlag) {
            SparseArray<String> array = loadQqTable(R.raw.qq_std);
            if (array != null) {
                emojiIndex.put(0x14, array);
            }

        } else if (imeService.wechatFlag) {
            loadWxTable(R.raw.wx_std);
        }

        // Called for its side effect of filling emojiList in QQ mode; the returned text is
        // discarded.
        loadTextSource();
        if (emojiList.size() > 0) {
            // Sorts ascending by key length, so the first entry has the shortest key and the last
            // the longest. With an empty list, both lengths stay 0.
            EmojiKeyLengthComparator comparator = new EmojiKeyLengthComparator();
            Collections.sort(emojiList, comparator);
            minKeyLength = emojiList.get(0).getEmojiKey().length();
            maxKeyLength = emojiList.get((emojiList.size() - 1)).getEmojiKey().length();
        }
    }

    /**
     * 正向匹配
     *
     * @param pos           位置
     * @param out           表情码
     * @param isSpeak       是否朗诵
     * @return 表情字符串
     */
    public QQWechatEmojiBean matchForward(int pos, String out, boolean isSpeak) {
        int maxScanLength = Integer.MIN_VALUE;
        int minScanLength = Integer.MIN_VALUE;
        QQWechatEmojiBean result = null;
        // Only WeChat text is scanned; in any other case the result is null.
        if (imeService.wechatFlag) {
            if (imeService.chatHelper == null) {
                return result;
            }
            maxScanLength = imeService.chatHelper.maxKeyLength;
            minScanLength = imeService.chatHelper.minKeyLength;
            if (pos < 0 || maxScanLength <= 0 || minScanLength <= 0) {
                return result;
            }
            int textLength = out.length() - pos;
            if (textLength < minScanLength) {
                return result;
            }

            int scanLength = imeService.chatHelper.minKeyLength;
            // Tries keys starting at pos, from shortest to longest, and stops at the first hit.
            // Example: out "ab[OK]x", pos 2, lengths 4–6 tries "[OK]", then "[OK]x". It gives up
            // when 2 + 6 passes the text length 7.
            while (scanLength <= imeService.chatHelper.maxKeyLength) {
                int endIdx = pos + scanLength;
                if (endIdx > out.length()) {
                    // 超出文本
                    return result;
                }
                String key = out.substring(pos, endIdx);
                result = imeService.chatHelper.findEmoji(key);
                if (result != null) {
                    if (isSpeak) {
                        imeService.speak("表情 " + result.getEmojiValue());
                    }
                    break;
                } else {
                    // 扫描长度+1
                    scanLength++;
                }
            }
        }
        return result;
    }

    /**
     * 反向匹配，看能匹配到什么表情字符串
     *
     * @param pos           当前文本位置
     * @param text          整个文本
     * @param isSpeak       是否朗读
     * @return              表情码
     */
    public QQWechatEmojiBean matchBackward(int pos, String text, boolean isSpeak) {
        int maxScanLength = Integer.MIN_VALUE;
        int minScanLength = Integer.MIN_VALUE;
        QQWechatEmojiBean mResult = null;
        // Every branch depends on the service's chatHelper; without it the result is null.
        if (imeService.chatHelper != null) {
            maxScanLength = imeService.chatHelper.maxKeyLength;
            minScanLength = imeService.chatHelper.minKeyLength;
        } else {
            return mResult;
        }

        if (imeService.qqFlag) {
            // QQ正常需向前选包含两个字符
            int startIdx = pos - 2;
            if (startIdx < 0) {
                return mResult;
            }
            String key = text.substring(startIdx, pos);
            mResult = imeService.chatHelper.findEmoji(key);
            if (mResult != null) {
                if (isSpeak) {
                    imeService.speak("表情 " + mResult.getEmojiValue());
                }
            }
        }

        if (imeService.wechatFlag) {

            // WeChat matching needs at least minScanLength characters before pos.
            if (pos < minScanLength || maxScanLength <= 0 || minScanLength <= 0) {
                return mResult;
            }
            int scanLength = imeService.chatHelper.minKeyLength;

            // Grows the key leftwards from pos, shortest first. Example: text "hi[OK]", pos 6,
            // shortest length 4 tries "[OK]". An earlier QQ hit is kept, spoken again, and ends
            // the loop at once.
            while (scanLength <= imeService.chatHelper.maxKeyLength) {
                int startIdx = pos - scanLength;
                if (startIdx < 0) {
                    return mResult;
                }

                String key = text.substring(startIdx, pos);
                if (mResult == null) {
                    mResult = imeService.chatHelper.findEmoji(key);
                }
                if (mResult != null) {
                    if (isSpeak) {
                        imeService.speak("表情 " + mResult.getEmojiValue());
                    }
                    break;
                } else {
                    scanLength++;
                }
            }
        }

        return mResult;
    }

    /**
     * 向前查找,展示名称
     *
     * @param formatPos     结束位置
     * @param text          客户端文字
     * @return              表情名称
     */
    public String lookupEmojiName(int formatPos, String text) {
        // The key runs from the last '[' in the whole text up to formatPos. Example: "hi[OK]" with
        // formatPos 6 gives "[OK]". Its emojiMap value "[OK]" has length 4, inside 3–6, so "OK" is
        // returned. Missing or out-of-range values give "".
        int startIdx = text.lastIndexOf("[");
        String mKey = text.substring(startIdx, formatPos);
        String value = emojiMap.get(mKey);
        String des = "";
        if (value != null && value.length() > 2 && value.length() < 7) {
            des = value.replace("[", "").replace("]", "");
        }
        return des;
    }

    /**
     * 匹配表情码
     *
     * @param mKey          表情码
     * @return              匹配的表情对象
     */
    public QQWechatEmojiBean findEmoji(String mKey) {
        QQWechatEmojiBean result = null;
        // Strips spaces to match keys built by createEmoji, which strips them too.
        if (!TextUtils.isEmpty(mKey)) {
            mKey = mKey.replace(" ", "");
        }
        // Linear scan in emojiList order, shortest keys first after construction. Returns a new
        // bean with the matched key and value rather than the stored entry.
        for (int i = 0; i < emojiList.size(); i++) {
            if (mKey.equals(emojiList.get(i).getEmojiKey())) {
                result = new QQWechatEmojiBean();
                result.setEmojiKey(emojiList.get(i).getEmojiKey());
                result.setEmojiValue(emojiList.get(i).getEmojiValue());
                return result;
            }
        }
        return null;
    }

    /**
     * 表情码转为Bean
     *
     * @param key           表情码
     * @param value         表情符号
     * @return              表情对象
     */
    public QQWechatEmojiBean createEmoji(String key, String value) {
        QQWechatEmojiBean result = new QQWechatEmojiBean();
        result.setEmojiKey(key.replace(" ", ""));
        result.setEmojiValue(value);
        return result;
    }

    /**
     * 解析QQ表情编码
     *
     * @param inputText     原始文本
     * @return              解析后的文本
     */
    public String decodeEmojiCodes(String inputText) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < inputText.length(); i++) {
            Character code = inputText.charAt(i);
            // Marker character 0x14 starts a two-character code. The second character indexes the
            // table registered under 0x14.
            if (code == 0x14) {
                // A trailing marker with nothing after it ends decoding and is dropped.
                if (i + 1 >= inputText.length()) {
                    break;
                }
                Character next = inputText.charAt(i + 1);
                SparseArray<String> array = emojiIndex.get(code.charValue());
                if (array != null) {
                    int p = next.charValue();
                    String emoji = array.get(p);
                    if (emoji != null) {
                        String tmp = String.valueOf((char) 0x14) + (char) p;
                        builder.append(emoji);
                        // emojiList grows on every decode, duplicates included, and is not
                        // re-sorted; the min and max key lengths keep their constructor values.
                        emojiList.add(createEmoji(tmp, emoji));
                        i++;
                    }
                }
            } else {
                builder.append(inputText.charAt(i));
            }
        }
        return builder.toString();
    }

    public final String decodeWithService(String text) {
        return (String) ObjectUtils.firstNonNull(decodeEmojiCodes(text), text);
    }

    /**
     * 加载QQ表情数据
     *
     * @param resId 资源ID
     * @return SparseArray<String>
     */
    public final SparseArray<String> loadQqTable(int resId) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        SparseArray<String> emojiList = null;
        try {
            emojiList = new SparseArray<String>();
            inputStream = imeService.getResources().openRawResource(resId);
            // Read as GBK, one "hex,value" pair per line; for example, "1a,xyz" stores "xyz" under
            // 26. Lines without a comma are skipped, and any text after a second comma is ignored.
            reader = new BufferedReader(new InputStreamReader(inputStream, "gbk"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] split = line.split(",");
                if (split.length > 1) {
                    emojiList.put(Integer.parseInt(split[0], 16), split[1]);
                }
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            emojiList = null;
        }
        return emojiList;
    }

    /**
     * 加载微信表情数据
     *
     * @param resId 资源ID
     * @return SparseArray<String>
     */
    public final SparseArray<String> loadWxTable(int resId) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        SparseArray<String> emojiList = null;
        try {
            emojiList = new SparseArray<String>();
            inputStream = imeService.getResources().openRawResource(resId);
            reader = new BufferedReader(new InputStreamReader(inputStream, "gbk"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each whole line is both key and value, which is why lookupEmojiName strips
                // brackets from the value.
                emojiMap.put(line, line);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            emojiList = null;
        }
        // The returned array is never filled: it is empty on success and null on failure. The data
        // lives in emojiMap.
        return emojiList;
    }

    public String loadTextSource() {
        // Returns "" for empty input or when not in QQ mode; otherwise returns the decoded text.
        String inputText = ImeUtils.getInputText(imeService);
        if (TextUtils.isEmpty(inputText)) {
            return "";
        } else if (imeService.qqFlag) {
            inputText = decodeWithService(inputText);
        } else {
            return "";
        }
        return inputText;
    }

    public String decodeIfQq(String inputText) {
        // Unlike loadTextSource, this skips the empty-input check, and it returns "" whenever QQ
        // mode is off.
        if (imeService.qqFlag) {
            inputText = decodeWithService(inputText);
        } else {
            return "";
        }
        return inputText;
    }

    public class EmojiKeyLengthComparator implements Comparator<QQWechatEmojiBean> {
        @Override
        public int compare(QQWechatEmojiBean lhs, QQWechatEmojiBean rhs) {
            // Compares key length only. Ties give 0, and because Collections.sort is stable,
            // equal-length entries keep their insertion order.
            if (lhs.getEmojiKey().length() > rhs.getEmojiKey().length()) {
                return 1;
            } else if (lhs.getEmojiKey().length() < rhs.getEmojiKey().length()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
