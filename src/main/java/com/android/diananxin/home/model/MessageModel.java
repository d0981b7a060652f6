/*
 * Holds one device message, an alarm or a fault, as fields set and read through plain getter and
 * setter pairs, with BaseBean as its base. No method checks or converts a value, so what type, cat
 * and noread mean is decided wholly by the code that fills and reads them. Unset string fields
 * read as null and unset int fields as 0.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 设备消息（报警 / 故障）
 */
public class MessageModel extends BaseBean {
    /**
     * 设备编号
     */
    private String serialid;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 名称
     */
    private String name;

    /**
     * 时间
     */
    private String time;

    /**
     * 内容
     */
    private String content;

    /**
     * 报警id
     */
    private String iid;

    /**
     * 类型：1 故障，其他为报警
     */
    private int type;

    /**
     * 消息类别（400 / 401 为电源消息）
     */
    private int cat;

    /**
     * 未读数
     */
    private int noread;

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    /**
     * Only 1 means a fault; any other value, including 0 when the field was never set, counts as
     * an alarm.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * An unset cat reads as 0, which is neither 400 nor 401, so it does not count as a power
     * message.
     */
    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getNoread() {
        return noread;
    }

    public void setNoread(int noread) {
        this.noread = noread;
    }
}
