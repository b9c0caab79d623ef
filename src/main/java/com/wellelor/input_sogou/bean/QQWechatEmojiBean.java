/*
 * String key and value pair kept in private fields behind getters and setters.
 */
package com.wellelor.input_sogou.bean;

public class QQWechatEmojiBean {
    private String emojiKey;
    private String emojiValue;

    public String getEmojiKey() {
        return emojiKey;
    }

    public void setEmojiKey(String emojiKey) {
        this.emojiKey = emojiKey;
    }

    public String getEmojiValue() {
        return emojiValue;
    }

    public void setEmojiValue(String emojiValue) {
        this.emojiValue = emojiValue;
    }

    @Override
    public String toString() {
        // The printed label is EmojiBean, not this class's name, so log lines look like those of a
        // different class; e.g. key a and value b print EmojiBean [emojiKey=a, emojiValue=b].
        return "EmojiBean [emojiKey=" + emojiKey + ", emojiValue=" + emojiValue
                + "]";
    }
}
