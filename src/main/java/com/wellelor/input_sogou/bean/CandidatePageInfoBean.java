/*
 * A mutable pair of public ints, set by the constructor and open to direct reads and writes
 * afterwards.
 */
package com.wellelor.input_sogou.bean;

/**
 * 一页候选的起止下标。
 */
public class CandidatePageInfoBean {
    public int start;
    public int end;

    public CandidatePageInfoBean(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
