/*
 * Describes one entry of a picture picker: either a local file with its name and selection order,
 * or the add button, plus the file name the upload gave back. It is Serializable, so its fields
 * travel with it when it is serialized.
 */
package com.android.photopicker.model;

import java.io.Serializable;

/**
 * 选图信息（按对象本身比较，不重写 equals）
 */
public class ImageInfo implements Serializable {
    /**
     * 本地路径
     */
    private String path;

    /**
     * 文件名
     */
    private String name;

    /**
     * 选中序号，0 为未选中
     */
    private int selectedIndex;

    /**
     * 是否为“添加”按钮
     */
    private boolean addButton;

    /**
     * 上传后的文件名
     */
    private String url;

    public ImageInfo(String path, String name, int selectedIndex, boolean addButton) {
        this.path = path;
        this.name = name;
        this.selectedIndex = selectedIndex;
        this.addButton = addButton;
    }

    public String getPath() {
        return path;
    }

    public boolean isAddButton() {
        return addButton;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 0 means not selected, so selection positions start at 1.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
