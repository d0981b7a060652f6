/*
 * Data holder for an engineer's certification profile. It keeps identity details (id, name, sex,
 * birthday, ID card number, avatar), education, and qualification details such as level,
 * certificate numbers, work types, issue date and validity. Every field is a String except
 * approval, which is an int.
 */
package com.android.diananxin.home.model;

import com.android.common.ui.BaseBean;

/**
 * 工程师认证
 */
public class EngineerModel extends BaseBean {
    /**
     * 工程师id
     */
    private String id;

    /**
     * 姓名
     */
    private String name;

    /**
     * 职业资格等级
     */
    private String level;

    /**
     * 头像
     */
    private String avatar;

    /**
     * 出生日期
     */
    private String birthday;

    /**
     * 电工操作证号
     */
    private String dgnumber;

    /**
     * 文化程度
     */
    private String education;

    /**
     * 性别
     */
    private String sex;

    /**
     * 作业类型
     */
    private String zytype;

    /**
     * 职业工种
     */
    private String worktype;

    /**
     * 有效期
     */
    private String validitytime;

    /**
     * 身份证号
     */
    private String idcard;

    /**
     * 职业资格等级证书编号
     */
    private String levelnumber;

    /**
     * 发证日期
     */
    private String issuetime;

    /**
     * 审核状态：1 已通过
     */
    private int approval;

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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Kept as text; no date format is parsed or enforced here.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDgnumber() {
        return dgnumber;
    }

    public void setDgnumber(String dgnumber) {
        this.dgnumber = dgnumber;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getZytype() {
        return zytype;
    }

    public void setZytype(String zytype) {
        this.zytype = zytype;
    }

    public String getWorktype() {
        return worktype;
    }

    public void setWorktype(String worktype) {
        this.worktype = worktype;
    }

    /**
     * Like issuetime, this is unparsed text, so any date comparison needs parsing first.
     */
    public String getValiditytime() {
        return validitytime;
    }

    public void setValiditytime(String validitytime) {
        this.validitytime = validitytime;
    }

    /**
     * Stored unchecked; ValidateUtil.isIdCard can validate the value, but this class does not call
     * it.
     */
    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getLevelnumber() {
        return levelnumber;
    }

    public void setLevelnumber(String levelnumber) {
        this.levelnumber = levelnumber;
    }

    public String getIssuetime() {
        return issuetime;
    }

    public void setIssuetime(String issuetime) {
        this.issuetime = issuetime;
    }

    /**
     * An int field starts at 0 when never set, which differs from the approved value 1.
     */
    public int getApproval() {
        return approval;
    }

    public void setApproval(int approval) {
        this.approval = approval;
    }
}
