/*
 * Holds one user's data as plain bean fields on top of BaseBean: eight strings and four int
 * permission flags. Each getter returns the field as last set, and each setter stores its argument
 * unchanged with no checks, so the strings read null and the flags read 0 until they are set.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

public class UserModel extends BaseBean {
    private String userCount;
    private String userPsd;



    private String name;
    private String ename;
    /**
     * Kept as a String, so any id format passes through without numeric parsing or range limits.
     */
    private String userid;
    private String token;

    private String eid;
    private String avatar;

    /**
     * 设备报修任务权限标记
     */
    private int repairtask;

    /**
     * 增加设备报修权限标记
     */
    private int addrepair;

    /**
     * 增加设备权限
     */
    private int adddevice;


    /**
     * 控制设备权限
     */
    private int control;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns 0 until setRepairtask runs, as with the other three flags, because int fields
     * default to zero.
     */
    public int getRepairtask() {
        return repairtask;
    }

    public void setRepairtask(int repairtask) {
        this.repairtask = repairtask;
    }

    public int getAddrepair() {
        return addrepair;
    }

    public void setAddrepair(int addrepair) {
        this.addrepair = addrepair;
    }

    public int getAdddevice() {
        return adddevice;
    }

    public void setAdddevice(int adddevice) {
        this.adddevice = adddevice;
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public void setUserPsd(String userPsd) {
        this.userPsd = userPsd;
    }

    /**
     * The userCount and userPsd accessors sit apart from the rest but follow the same
     * store-and-return rule.
     */
    public String getUserCount() {
        return userCount;
    }

    public String getUserPsd() {
        return userPsd;
    }
}
