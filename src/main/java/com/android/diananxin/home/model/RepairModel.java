/*
 * Holds one maintenance record of a device: its serial number, time, repair reason, handling
 * result and remark, all as strings passed through plain getters and setters with no checks.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 维护记录
 */
public class RepairModel extends BaseBean {
    /**
     * 设备编号
     */
    private String serialid;

    /**
     * 时间
     */
    private String time;

    /**
     * 报修原因
     */
    private String type;

    /**
     * 处理结果
     */
    private String results;

    /**
     * 备注
     */
    private String content;

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Here type is the repair reason held as text, not a numeric code as in MessageModel.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
}
