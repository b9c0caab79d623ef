package com.wellelor.input_sogou.clip.beans;

/**
 * Common view of local and cloud records, so list code can treat both kinds the same way.
 */
public interface ClipRecordInterface {
    /**
     * 获取剪贴板记录的唯一标识符
     * @return 记录ID
     */
    long getId();

    /**
     * 获取剪贴板记录的文本内容
     * @return 文本内容
     */
    String getText();

    /**
     * 获取剪贴板记录的创建时间，格式化为字符串
     * @return 创建时间的字符串表示
     */
    String getCreatedTime();
}
