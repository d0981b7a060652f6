/*
 * Data holder for an announcement or carousel item: id, title, time text and an image address in
 * f_img.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 公告 / 轮播图
 */
public class GuangGaoModel extends BaseBean {
    /**
     * 公告id
     */
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 时间
     */
    private String time;

    /**
     * 图片地址
     */
    private String f_img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The time is plain text, not parsed.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The accessor names keep the field's underscore: getF_img and setF_img.
     */
    public String getF_img() {
        return f_img;
    }

    public void setF_img(String f_img) {
        this.f_img = f_img;
    }
}
