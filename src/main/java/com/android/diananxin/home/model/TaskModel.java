/*
 * Holds one repair task, tying a device (serialid) and an alarm (aid) to an approver and a person
 * in charge, as strings moved through plain getters and setters with no checks or conversion.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 报修任务
 */
public class TaskModel extends BaseBean {
    /**
     * 任务id
     */
    private String id;

    /**
     * 报修原因
     */
    private String type;

    /**
     * 审批人
     */
    private String name;

    /**
     * 负责人
     */
    private String toname;

    /**
     * 负责人id
     */
    private String touserid;

    /**
     * 设备编号
     */
    private String serialid;

    /**
     * 报警id
     */
    private String aid;

    /**
     * 时间
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * name is the approver; the person in charge is toname.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }

    /**
     * touserid and toname describe the same person but are set separately, so nothing here keeps
     * them consistent.
     */
    public String getTouserid() {
        return touserid;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
    }

    /**
     * aid is an alarm id, the same kind of value MessageModel holds in iid.
     */
    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
