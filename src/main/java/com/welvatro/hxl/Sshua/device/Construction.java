/*
 * Holds process-wide static values: server addresses, ports and protocol constants, plus login,
 * authentication, key-activation and device settings that other classes set and read through
 * static accessors. Session code and phone number are parsed from decimal strings into BigInteger
 * when set, and empty input clears them to null. The binding card number is also parsed into
 * BigInteger, but empty input is not checked. Because every field is static, a value set anywhere
 * is seen by all later readers in the process.
 */
package com.welvatro.hxl.Sshua.device;

import android.text.TextUtils;

import java.math.BigInteger;

/**
 * 静态数据表
 * 
 */
public final class Construction {
    public static final String HOST = "203.0.113.10";
    /* 主服务器信息 */
    public static final int PORT = 80;
    public static final int PORT1 =28080;
    public static final int PORT2 = 8500;
    /* 备服务器信息 */
    public static String HOST1 ="";
    public static final int TESTPORT = 22222;

    public static final int ProtocolType = 2;
    public static final int ProtocolDataType = 2;
    private static boolean isLogin = false;

    // 认证状态
    public static enum AuthState {UNAUTHERIZED, AUTHERIZED, AUTHERING, AUTHENTICATION_FAIL}

    /**
     * Kept as a number, so only decimal digit strings are accepted, and leading zeros are dropped.
     */
    private static BigInteger sessionCode;
    private static BigInteger phoneNumber;
    /**
     * Starts unauthorized; callers move it through the enum states with setAuthState.
     */
    private static AuthState authState = AuthState.UNAUTHERIZED;
    private static String userName; // 用户名称
    private static BigInteger bindingCardNo; // 绑定卡号
    private static String authTips;
    private static String mainkey = null;       //主密钥
    private static boolean bmainkeky = false;   //主密钥是否激活
    private static boolean bworkeky = false;    //工作密钥是否激活
    private static String  devicesn = null;     //设备序列号
    private static boolean bDeviceType = false; //false: 普通POS类型 ture:Mpos刷卡类型
    private static String  blueUIID = null;     //设备蓝牙名称
    public static BigInteger getSessionCode() {
        return sessionCode == null ? null : sessionCode;
    }

    /**
     * Empty or null input clears the stored value. Any other non-numeric text makes BigInteger
     * throw NumberFormatException, and the old value is kept.
     */
    public static void setSessionCode(String sessionCode) {
        if (TextUtils.isEmpty(sessionCode))
            Construction.sessionCode = null;
        else
            Construction.sessionCode = new BigInteger(sessionCode);
    }

    /**
     * Rebuilt from the BigInteger, so leading zeros are lost: setting "0138" returns "138".
     */
    public static String getPhoneNumber() {
        return phoneNumber == null ? null : phoneNumber.toString();
    }

    public static void setPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            Construction.phoneNumber = null;
        else
            Construction.phoneNumber = new BigInteger(phoneNumber);
    }

    public static AuthState getAuthState() {
        return authState;
    }

    public static void setAuthState(AuthState authState) {
        Construction.authState = authState;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        Construction.userName = userName;
    }

    public static BigInteger getBindingCardNo() {
        return bindingCardNo;
    }

    /**
     * Unlike the other numeric setters, there is no empty check. Null or "" throws, and non-digit
     * text throws NumberFormatException.
     */
    public static void setBindingCardNo(String bindingCardNo) {
        Construction.bindingCardNo = new BigInteger(bindingCardNo);
    }

    public static String getAuthTips() {
        return authTips;
    }

    public static void setAuthTips(String authTips) {
        Construction.authTips = authTips;
    }

    public static void setMainKeyValues(String strKeyValue)
    {
        Construction.mainkey = strKeyValue;
    }

    public static String getMainKeyValues()
    {
        return mainkey;
    }
    public static void setMainKeyState(boolean isAuth)
    {
        Construction.bmainkeky = isAuth;
    }
    public static boolean getMainKeyState()
    {
        return Construction.bmainkeky;
    }
    public static void setWorkeyState(boolean isAuth)
    {
        bworkeky = isAuth;
    }

    public static boolean getWorkeyState()
    {
        return bworkeky;
    }

    public static void setDevicesn(String strSn)
    {
        devicesn = strSn;
    }

    public static String getDevicesn()
    {
        return  devicesn;
    }

    public static void setDeviceType(boolean isMpos)
    {
        bDeviceType = isMpos;
    }
    public static boolean getDeviceType()
    {
        return bDeviceType;
    }

    public static void setDeviceUIID(String strUiid)
    {
        blueUIID = strUiid;
    }

    public static String getDeviceUIID()
    {
        return blueUIID ;
    }

    public static boolean getIsLogin()
    {
        return isLogin;
    }
    public static void setIsLogin(boolean bIslogoin)
    {
        isLogin = bIslogoin;
    }

}
