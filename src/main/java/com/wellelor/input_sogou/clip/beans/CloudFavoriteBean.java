/*
 * Holds one cloud favorite record: an int id, a Mode number, content text and a creation time
 * string, each set through setters. Through ClipRecordInterface, getText returns the content,
 * getCreatedTime returns the raw time string unformatted, and the int id is widened to long.
 */
package com.wellelor.input_sogou.clip.beans;

public class CloudFavoriteBean implements ClipRecordInterface {

    private int Id;
    private int Mode;
    private String Content;
    private String CreateTime;

    public String getContent() {
        return Content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    @Override
    public long getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    /**
     * Mode is stored and returned as given; nothing here interprets its value.
     */
    public int getMode() {
        return Mode;
    }

    public void setMode(int mode) {
        Mode = mode;
    }

    @Override
    public String getText() {
        return getContent();
    }

    @Override
    public String getCreatedTime() {
        return getCreateTime();
    }
}
