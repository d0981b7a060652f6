/*
 * Device-type holder whose display name is kept in alias, alongside the type id.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 设备类型
 */
public class EquipmentTypeModel extends BaseBean {
    /**
     * 类型id
     */
    private String id;

    /**
     * 类型名称
     */
    private String alias;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The type's name is read from alias; this class has no name field.
     */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
