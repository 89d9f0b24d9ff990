/*
 * Holds the merchant's details as static fields, so there is one shared copy for the whole process
 * and every caller sees the last value written. Most setters store their argument as is, while
 * setPosType and setTermNo strip spaces and split a comma-separated list into an array. TermNoList
 * and TermNo are set separately, so setting one leaves the other unchanged.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

/***
 * 封装商户信息
 *
 */
public class MerchantEntity {
    /** 商户号 */
    private static String mchtNo;
    /** 商户名称 mchtNm */
    private static String mchtNm;
    /** 商户终端个数 */
    private static String termCount;
    /** 商户邮箱 */
    private static String commEmail;
    /** 商户状态 */
    private static String code;
    /** 商户信息 */
    private static String message;
    /** 银行卡账号 */
    private static String accountNm;
    /*** POS支持类型 */
    private static String[] PosType;
    /*** 签名信息 */
    private static String Siginstr;

    /** 商户终端号字符串 */
    private static String TermNoList;
    /*** 商户终端号字符数组 */
    private static String[] TermNo;
    /*** POS是否设置主密钥 */
    private static boolean SetMainkey;
    /*** POS是否设置工作密钥 */
    private static boolean SetWorkkey;

    /*** 绑定终端号 ,绑定PosType*/
    private static String BindTermNo;
    private static String BindPosType;


    /**
     * Returns the stored array itself, so a change made through it is seen by every later reader.
     */
    public static String[] getPosType() {
        return PosType;
    }

    public static void setPosType(String posType) {
         // Removes every space, then trims other whitespace at the ends. split drops trailing
         // empty entries, so "A, B ,C," gives [A, B, C]; an empty string gives one empty entry,
         // and null throws.
         posType=posType.replaceAll(" ", "").trim();
        PosType = posType.split(",");
    }


    public static String getBindTermNo() {
        return BindTermNo;
    }

    /**
     * Stored independently of TermNo; nothing checks that the bound terminal is in that list.
     */
    public static void setBindTermNo(String bindTermNo) {
        BindTermNo = bindTermNo;
    }

    public static String getBindPosType() {
        return BindPosType;
    }

    public static void setBindPosType(String bindPosType) {
        BindPosType = bindPosType;
    }

    public static String getMchtNo() {
        return mchtNo;
    }

    public static void setMchtNo(String mchtNo) {
        MerchantEntity.mchtNo = mchtNo;
    }

    public static String getMchtNm() {
        return mchtNm;
    }

    public static void setMchtNm(String mchtNm) {
        MerchantEntity.mchtNm = mchtNm;
    }

    public static String getTermNoList() {
        return TermNoList;
    }

    public static void setTermNoList(String termNoList) {
        TermNoList = termNoList;
    }

    public static String getTermCount() {
        return termCount;
    }

    public static void setTermCount(String termCount) {
        MerchantEntity.termCount = termCount;
    }

    public static String getCommEmail() {
        return commEmail;
    }

    public static void setCommEmail(String commEmail) {
        MerchantEntity.commEmail = commEmail;
    }

    public static String getCode() {
        return code;
    }

    public static void setCode(String code) {
        MerchantEntity.code = code;
    }

    public static String getMessage() {
        return message;
    }

    public static void setMessage(String message) {
        MerchantEntity.message = message;
    }

    public static String getAccountNm() {
        return accountNm;
    }

    public static void setAccountNm(String accountNm) {
        MerchantEntity.accountNm = accountNm;
    }

    public static String[] getTermNo() {
        return TermNo;
    }

    /**
     * Parses the same way as setPosType, so "T1, T2" becomes [T1, T2]. The raw text is not kept
     * here, and getTermNoList returns only what setTermNoList stored.
     */
    public static void setTermNo(String termNoList) {
        termNoList=termNoList.replaceAll(" ", "").trim();
        TermNo = termNoList.split(",");
    }

    public static String getSiginstr() {
        return Siginstr;
    }

    public static void setSiginstr(String siginstr) {
        Siginstr = siginstr;
    }

    public static boolean isSetMainkey() {
        return SetMainkey;
    }

    /**
     * The flag is false until set, as is SetWorkkey.
     */
    public static void setSetMainkey(boolean setMainkey) {
        SetMainkey = setMainkey;
    }

    public static boolean isSetWorkkey() {
        return SetWorkkey;
    }

    public static void setSetWorkkey(boolean setWorkkey) {
        SetWorkkey = setWorkkey;
    }

}
