/*
 * Data holder for a device or a device kind: id, alias, name, serial id and an availability
 * string. All fields are plain Strings set independently, and nothing links alias to name.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 设备 / 设备种类
 */
public class EquipmentModel extends BaseBean {
    /**
     * id
     */
    private String id;

    /**
     * 别名
     */
    private String alias;

    /**
     * 名称
     */
    private String name;

    /**
     * 设备编号
     */
    private String serialid;

    /**
     * 在线状态：AVAILABLE 在线
     */
    private String availability;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
    }

    /**
     * Returns the raw string; no enum mapping or case normalisation is applied.
     */
    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }
}
