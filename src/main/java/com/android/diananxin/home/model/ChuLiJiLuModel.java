/*
 * Plain data holder for one alarm-handling record: the handler's avatar and name, the time, the
 * alarm type, the device serial id, the result, a note and a list of image names. All fields are
 * Strings except img, and each accessor only reads or replaces its field.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

import java.util.List;

/**
 * 报警处理记录
 */
public class ChuLiJiLuModel extends BaseBean {
    /**
     * 头像
     */
    private String avatar;

    /**
     * 处理人
     */
    private String name;

    /**
     * 时间
     */
    private String time;

    /**
     * 报警原因
     */
    private String type;

    /**
     * 设备编号
     */
    private String serialid;

    /**
     * 处理结果
     */
    private String results;

    /**
     * 备注
     */
    private String content;

    /**
     * 图片名称
     */
    private List<String> img;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<String> getImg() {
        return img;
    }

    /**
     * The caller's list is kept by reference, so the caller's later changes to it show through.
     */
    public void setImg(List<String> img) {
        this.img = img;
    }
}
