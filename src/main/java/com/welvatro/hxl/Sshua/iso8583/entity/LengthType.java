package com.welvatro.hxl.Sshua.iso8583.entity;

/**
 * 长度类型
 *
 */
public enum LengthType {

    /**
     * 固定长度
     */
    FIX_LEN,
    /**
     * LLVAR(最大99)
     */
    LLVAR_LEN,
    /**
     * LLLVAR(最大999)
     */
    LLLVAR_LEN

}
