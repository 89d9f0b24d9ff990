/*
 * putSaru ignores its entity, and getSaru returns null for any account number.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

public class SaleruCacheUtil {

    public static void putSaru(ParmInfoEntity entity) {
    }

    public static ParmInfoEntity getSaru(String acctno) {
        return null;
    }

}
