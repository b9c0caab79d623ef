/*
 * Holds a content string with int startIndex, endIndex and index, all private behind plain getters
 * and setters.
 */
package com.wellelor.input_sogou.bean;

public class SentenceBean {

    private String content;

    /**
     * The setters store any int: nothing checks that startIndex is at most endIndex or that either
     * offset lies within content.
     */
    private int startIndex;

    private int endIndex;

    /**
     * index is stored separately and is never derived from the two offsets here.
     */
    private int index;

    public String getContent() {
        return content;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getIndex() {
        return index;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
