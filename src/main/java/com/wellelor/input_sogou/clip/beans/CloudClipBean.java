package com.wellelor.input_sogou.clip.beans;

/**
 * 云端剪贴板数据模型类
 * 用于表示从服务器获取的剪贴板记录，实现 ClipRecordInterface 接口以提供统一的数据访问
 *
 * @see ClipRecordInterface
 * @see LocalClipBean
 */
public class CloudClipBean implements ClipRecordInterface {
    // 剪贴板记录的唯一标识符
    private int Id;
    // 剪贴板记录的文本内容
    private String Contents;
    // 剪贴板记录的创建时间
    private String CreateTime;

    /**
     * 获取剪贴板记录的文本内容
     * @return 剪贴板记录的文本内容
     */
    public String getContents() {
        return Contents;
    }

    /**
     * 获取剪贴板记录的创建时间
     * @return 剪贴板记录的创建时间
     */
    public String getCreateTime() {
        // Returned exactly as stored. Unlike LocalClipBean, no date formatting is applied here.
        return CreateTime;
    }

    /**
     * 获取剪贴板记录的创建时间（接口实现）
     * @return 剪贴板记录的创建时间（只返回 CreateTime，不包含格式化）
     */
    @Override
    public String getCreatedTime() {
        // 只返回 CreateTime，不包含格式化
        return getCreateTime();
    }

    /**
     * 获取剪贴板记录的唯一标识符（接口实现）
     * @return 剪贴板记录的唯一标识符
     */
    @Override
    public long getId() {
        // The int Id is widened to long for the interface, so the value is always within int
        // range.
        return Id;
    }

    /**
     * 获取剪贴板记录的文本内容（接口实现）
     * @return 剪贴板记录的文本内容
     */
    @Override
    public String getText() {
        // Returns Contents, which is null until setContents has been called.
        return getContents();
    }

    /**
     * 设置剪贴板记录的文本内容
     * @param contents 剪贴板记录的文本内容
     */
    public void setContents(String contents) {
        Contents = contents;
    }

    /**
     * 设置剪贴板记录的创建时间
     * @param createTime 剪贴板记录的创建时间
     */
    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    /**
     * 设置剪贴板记录的唯一标识符
     * @param id 剪贴板记录的唯一标识符
     */
    public void setId(int id) {
        // Takes only int, even though getId exposes long.
        Id = id;
    }
}
