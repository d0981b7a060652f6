/*
 * Alarm-type data holder with an id and a name; the one-argument constructor sets only the name
 * and leaves id null.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 报警类型
 */
public class AlarmTypeModel extends BaseBean {
    /**
     * 类型id
     */
    private String id;

    /**
     * 类型名称
     */
    private String name;

    public AlarmTypeModel() {
    }

    public AlarmTypeModel(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
