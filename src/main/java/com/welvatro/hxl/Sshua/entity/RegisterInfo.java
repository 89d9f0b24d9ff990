/*
 * Carries the data of a merchant sign-up as strings: names, login, identity number, phone,
 * settlement details, area, address, mail and agent user name. It can be filled in one call
 * through the twelve-argument constructor, or field by field after the empty constructor. toString
 * gives a log line that hides the password and the identity number.
 */
package com.welvatro.hxl.Sshua.entity;

/**
 * 报名信息模型
 *
 */
public class RegisterInfo {

    /**
     * 商户名称
     */
    private String mchntNm;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 密码
     */
    private String passWord;
    /**
     * 身份证号
     */
    private String identifyNo;
    /**
     * 手机号 tel_no
     */
    private String telNo;
    /**
     * spe_settle_ds 结算说明
     */
    private String speSettleDs;
    /**
     * 结算账户号
     */
    private String settleAcct;
    /**
     * 账户开户人名称
     */
    private String settleAcctNm;
    /**
     * 省市区
     */
    private String areaNo;
    /**
     * 地址
     */
    private String addr;
    /**
     * mail 邮箱
     */
    private String mail;
    /**
     * 代理人的用户名	不填为自己做代理商
     */
    private String ageUserName;

    /**
     * Arguments are stored in the order given with no checks, so swapping two adjacent strings,
     * such as identifyNo and telNo, still compiles and goes unnoticed.
     */
    public RegisterInfo(String mchntNm, String userName, String passWord, String identifyNo, String telNo,
                        String speSettleDs, String settleAcct, String settleAcctNm, String areaNo, String addr, String mail, String ageUserName) {
        this.mchntNm = mchntNm;
        this.userName = userName;
        this.passWord = passWord;
        this.identifyNo = identifyNo;
        this.telNo = telNo;
        this.speSettleDs = speSettleDs;
        this.settleAcct = settleAcct;
        this.settleAcctNm = settleAcctNm;
        this.areaNo = areaNo;
        this.addr = addr;
        this.mail = mail;
        this.ageUserName = ageUserName;
    }

    /**
     * Leaves every field null until its setter is called, so getters and toString show null for
     * anything not set.
     */
    public RegisterInfo() {
        super();
    }

    public String getMchntNm() {
        return mchntNm;
    }

    /**
     * Builds a comma-separated summary with the password and identity number replaced by
     * asterisks, while telNo and speSettleDs are appended with no label or separator. For example,
     * mchntNm Shop, userName u1, telNo 138 and speSettleDs daily start the text as Shop,
     * userName=u1, passWord=******, identifyNo=******138daily, and the text always ends with ']'.
     */
    @Override
    public String toString() {
        return "" +
                mchntNm +
                ", userName=" + userName +
                ", passWord=******" +
                ", identifyNo=******" +
                "" + telNo +
                "" + speSettleDs +
                ", settleAcct=" + settleAcct +
                ", settleAcctNm=" + settleAcctNm +
                ", areaNo=" + areaNo +
                ", addr=" + addr +
                ", ageUserName=" + ageUserName +
                ", mail=" + mail +
                ']';
    }

    public void setMchntNm(String mchntNm) {
        this.mchntNm = mchntNm;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the password as stored; the masking is done only in toString.
     */
    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    /**
     * Likewise returns the full identity number, which only toString masks.
     */
    public String getIdentifyNo() {
        return identifyNo;
    }

    public void setIdentifyNo(String identifyNo) {
        this.identifyNo = identifyNo;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public String getSpeSettleDs() {
        return speSettleDs;
    }

    public void setSpeSettleDs(String speSettleDs) {
        this.speSettleDs = speSettleDs;
    }

    public String getSettleAcct() {
        return settleAcct;
    }

    public void setSettleAcct(String settleAcct) {
        this.settleAcct = settleAcct;
    }

    public String getSettleAcctNm() {
        return settleAcctNm;
    }

    public void setSettleAcctNm(String settleAcctNm) {
        this.settleAcctNm = settleAcctNm;
    }

    public String getAreaNo() {
        return areaNo;
    }

    public void setAreaNo(String areaNo) {
        this.areaNo = areaNo;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAgeUserName() {
        return ageUserName;
    }

    public void setAgeUserName(String ageUserName) {
        this.ageUserName = ageUserName;
    }
}
