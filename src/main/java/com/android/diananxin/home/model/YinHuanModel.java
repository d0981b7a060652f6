/*
 * Holds one record as eight string fields on top of BaseBean. Each field has a plain getter and
 * setter that return or store the value unchanged, with no parsing or checks, and every field
 * reads null until it is set.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

public class YinHuanModel extends BaseBean {
    private String serialid;

    private String deviceId;

    private String C;
    private String alias;

    /**
     * num is kept as text, so a caller must parse it before doing any arithmetic with it.
     */
    private String num;
    private String name;

    private String selectTime;


    public String getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

    private String A;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getC() {
        return C;
    }

    /**
     * The field is upper-case C and the parameter is lower-case c, so the bare assignment reaches
     * the field without a this qualifier.
     */
    public void setC(String c) {
        C = c;
    }

    public String getA() {
        return A;
    }

    public void setA(String a) {
        A = a;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
