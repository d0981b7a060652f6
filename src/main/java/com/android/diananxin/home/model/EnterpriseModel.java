/*
 * Enterprise entry with an id and a name, plus a check flag for selection state that starts false
 * and is read through getCheck.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 企业
 */
public class EnterpriseModel extends BaseBean {
    /**
     * 企业id
     */
    private String eid;

    /**
     * 企业名称
     */
    private String name;

    /**
     * 是否选中
     */
    private boolean check;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
