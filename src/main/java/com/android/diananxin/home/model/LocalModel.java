/*
 * Holds one province/city/county selection as three id and name pairs, all Strings. Each level is
 * set on its own, so a value may carry a province with no city or county. Nothing checks that an
 * id and its name belong together.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 省 / 市 / 县
 */
public class LocalModel extends BaseBean {
    /**
     * 省编号
     */
    private String provinceId;

    /**
     * 省名称
     */
    private String provinceName;

    /**
     * 市编号
     */
    private String cityId;

    /**
     * 市名称
     */
    private String cityName;

    /**
     * 县编号
     */
    private String countryId;

    /**
     * 县名称
     */
    private String countryName;

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * The county accessors use the countryId/countryName spelling of their fields.
     */
    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
