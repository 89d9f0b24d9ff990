/*
 * Holds a main that opens a FileWriter, flushes it twice and closes it, plus two helpers that
 * build a key string with DESedeTool.DES_3. Each helper runs the two 16-character halves of key
 * through DES_3, with mode 1 in detry and mode 0 in entry. It appends those results to strData,
 * followed by a check value made of the first six characters of DES_3 over sixteen zeros under
 * key.
 */
package com.welvatro.hxl.Sshua.iso8583.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Random;

public class Test {




    public static void main(String[] args) {
        File file = new File("");
        FileWriter fw = null;
        try{
            fw = new FileWriter(file);
        }catch(IOException e){
           e.printStackTrace();
        }
        new BigDecimal("");
        new Random();
        for(int i = 0; i < 2; i++){
            try{
                fw.flush();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        try{
            fw.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    // 计算校验值,并分两段解密密钥
    public  static  String detry(String strData, String key) {
        // key must be at least 32 characters long, or the substring calls below throw
        // StringIndexOutOfBoundsException.
        String keyCheckValue = DESedeTool.DES_3("0000000000000000", key, 0)
                .substring(0, 6);
        System.out.println("" + keyCheckValue);
        String strMasterBK = "";
        String zmk = "";
        zmk =zmk + DESedeTool.DES_3(key.substring(0, 16),
                strMasterBK, 1);
        zmk = zmk+ DESedeTool.DES_3(key.substring(16, 32),
                strMasterBK, 1);

        System.out.println("" + zmk);
        // The output order is strData, then both transformed halves, then the six-character check
        // value.
        return strData + "" + zmk + ""

                + keyCheckValue;
    }

    // 计算校验值,并分两段加密密钥
    public  static  String entry(String strData, String key) {
        String keyCheckValue = DESedeTool.DES_3("0000000000000000", key, 0)
                .substring(0, 6);
        System.out.println("" + keyCheckValue);
        String strMasterBK = "";
        String zmk = "";
        zmk =zmk + DESedeTool.DES_3(key.substring(0, 16),
                strMasterBK, 0);
        zmk =zmk + DESedeTool.DES_3(key.substring(16, 32),
                strMasterBK, 0);

        System.out.println( "" + zmk);
        return strData + "" + zmk + ""

                + keyCheckValue;
    }


}
