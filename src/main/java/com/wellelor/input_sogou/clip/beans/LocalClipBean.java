/*
 * Represents a local clip: an id, text and a creation timestamp in epoch milliseconds. NO_ID (-1)
 * marks a record that has no id yet. The copy constructor gives such a record an id, and
 * getCreatedTime formats the timestamp for ClipRecordInterface.
 */
package com.wellelor.input_sogou.clip.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalClipBean implements ClipRecordInterface {
    /**
     * Used only by toString for a debug line with class name, id, text and timestamp.
     */
    private static final String DEBUG_FORMAT_STRING = "%s[id=%d, text=%s, timestamp=%d]";
    public static final long NO_ID = -1L;
    private long mId;
    private String mText;
    private long mTimestampMillis;

    public LocalClipBean(String text, long timestampMillis) {
        this(NO_ID, text, timestampMillis);
    }

    public LocalClipBean(long id, String text, long timestampMillis) {
        mId = id;
        mText = text;
        mTimestampMillis = timestampMillis;
    }

    /**
     * Creates a copy of an existing {@link LocalClipBean} but forces the ID to the one given.
     *
     * @param rec The record to copy.
     */
    public LocalClipBean(LocalClipBean rec, long newId) {
        // Only a record still at NO_ID may be copied; copying one whose id is 5 throws
        // IllegalArgumentException.
        if (rec.getId() != NO_ID) {
            throw new IllegalArgumentException(
                    "Record to copy cannot have an ID already assigned.");
        }
        mId = newId;
        mText = rec.mText;
        mTimestampMillis = rec.mTimestampMillis;
    }

    public long getId() {
        return mId;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public String getCreatedTime() {
        // Builds a new formatter on each call and uses the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getTimestamp()));
    }

    public void setTimestamp(long timestamp) {
        mTimestampMillis = timestamp;
    }

    public long getTimestamp() {
        return mTimestampMillis;
    }

    @Override
    public String toString() {
        return String.format(DEBUG_FORMAT_STRING, getClass().getSimpleName(),
                mId, mText, mTimestampMillis);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only text and timestamp and ignores the id. An unsaved record and its
        // copy with a new id are therefore equal, and two null texts count as equal.
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        LocalClipBean other = (LocalClipBean) obj;
        if (mText == null) {
            if (other.mText != null) return false;
        } else if (!mText.equals(other.mText)) return false;
        return mTimestampMillis == other.mTimestampMillis;
    }

}
