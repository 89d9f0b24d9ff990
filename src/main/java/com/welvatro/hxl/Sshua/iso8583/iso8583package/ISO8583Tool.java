/*
 * Computes MACs over packed message bytes in three ways, encrypts PIN blocks, and encrypts or
 * decrypts track data in 16-hex-character pieces. All methods are static and work on hex text and
 * byte arrays. They leave the cipher steps to DESedeTool.DES_3 and DesUtil and keep no state
 * between calls.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

import com.welvatro.hxl.Sshua.iso8583.utils.ByteUtils;
import com.welvatro.hxl.Sshua.iso8583.utils.Converts;
import com.welvatro.hxl.Sshua.iso8583.utils.DESedeTool;
import com.welvatro.hxl.Sshua.iso8583.utils.DesUtil;
import com.welvatro.hxl.Sshua.iso8583.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * 加密类 功能：磁道和PIN的加密处理
 *
 */
public class ISO8583Tool {

    /**
     * Padding character that macEncrypt and macEncryptStandard append to hex text until its length
     * is a multiple of 16.
     */
    private static String addData = "0";

    /**
     * 非标准化mac计算方法
     *
     * @param iso8583Data
     *            mac计算域
     * @param pass
     *            mak key
     * @return
     */
    public static String macShEncrypt(byte[] iso8583Data, String pass) {

        // Zero-pads the data to whole 8-byte blocks, then chains them: encrypt the running block,
        // XOR in the next one, and repeat. The last block is XORed in after the final encryption,
        // not before it. For 24 bytes B0 B1 B2 the value is enc(enc(B0) xor B1) xor B2, and a
        // single 8-byte block is XORed with itself, giving eight zero bytes. Empty input throws at
        // the copy into outdata, because the padded buffer is then zero bytes long.
        byte[] outdata = new byte[8];
        int datalen = iso8583Data.length;
        int ncount = datalen / 8;

        if (datalen % 8 != 0) {
            ncount++;
        }

        byte[] iso8583 = new byte[ncount * 8];
        Arrays.fill(iso8583, (byte) 0);

        System.arraycopy(iso8583Data, 0, iso8583, 0, datalen);

        datalen = ncount * 8;

        byte[] enptrypass = Converts.strToBcd(pass, 0);

        System.arraycopy(iso8583, 0, outdata, 0, 8);

        int i = 0;
        int j = 0;
        while (i < datalen - 8) {
            outdata = DesUtil.encrypt(outdata, enptrypass);
            i += 8;
            if (i < datalen - 8) {
                for (j = 0; j < 8; j++) {
                    outdata[j] = (byte) (outdata[j] ^ iso8583[i + j]);
                }
            }
        }

        for (j = 0; j < 8; j++) {
            outdata[j] = (byte) (outdata[j] ^ iso8583[i + j]);
        }

        String tempStr = HexUtils.toHexString(outdata);

        String desDemp = DESedeTool.DES_3(tempStr, pass, 0);

        desDemp = HexUtils.encodehex(desDemp);

        if (desDemp.length() >= 16) {
            desDemp = desDemp.substring(0, 16);
        }

        return desDemp;
    }

    /**
     * 标准mac计算方法
     *
     * @param iso8583
     *            mac计算域
     * @param pass
     *            des key
     * @return 计算结果
     */
    public static String macEncrypt(byte[] iso8583, String pass) {
        // Pads the hex text of the data with '0' characters to a multiple of 16. Because cha is 16
        // minus the remainder, text that is already a multiple of 16, including empty input, gets
        // a whole extra block of zeros. The 8-byte blocks are then XORed together with no
        // encryption between them.
        StringBuilder s = new StringBuilder(ByteUtils.getHexStrNoSpli(iso8583));
        int cha = s.length() % 16;
        cha = 16 - cha;
        for (int i = 0; i < cha; i++) {
            s.append(addData);
        }
        int loop = s.length() / 16;
        byte[] entry = null;

        for (int i = 0; i < loop; i++) {
            byte[] part = Converts.strToBcd(
                    s.substring(i * 16, (i + 1) * 16), 0);

            if (entry != null) {
                // 与计算结果异或
                for (int j = 0; j < part.length; j++) {
                    entry[j] ^= part[j];
                }
            } else {
                entry = part;
            }
        }

        // The XOR result becomes upper-case hex text, and its ASCII bytes are written out as hex
        // again. This turns 8 bytes into 32 characters: the first half encodes the first four
        // bytes and the second half the last four.
        String outdata = ByteUtils.getHexStrNoSpli(entry);
        // 转换大写
        outdata = ByteUtils.getHexStrNoSpli(outdata.toUpperCase().getBytes());
        String tempStr = outdata.substring(0, 16);
        String desDemp = DESedeTool.DES_3(tempStr, pass, 0);
        byte[] enptryAr = Converts.strToBcd(desDemp, 0);
        byte[] resultTemp = Converts.strToBcd(outdata.substring(16, 32), 0);
        for (int i = 0; i < enptryAr.length; i++) {
            enptryAr[i] ^= resultTemp[i];
        }

        outdata = outdata.substring(16, 32).toUpperCase();
        desDemp = ByteUtils.getHexStrNoSpli(enptryAr);
        // Keeps the first 16 characters of the second cipher text and writes their ASCII codes as
        // hex, then keeps 16 of those. For cipher text starting 1A2B3C4D the result is
        // 3141324233433444.
        desDemp = ByteUtils.getHexStrNoSpli(DESedeTool.DES_3(desDemp, pass, 0)
                .substring(0, 16).getBytes());
        outdata = desDemp.substring(0, 16);
        System.out.println(outdata);
        return outdata;
    }

    /**
     * java代码 标准mac计算方法
     *
     * @param iso8583
     *            mac计算域
     * @param pass
     *            des key
     * @return 计算结果
     */
    public static String macEncryptStandard(byte[] iso8583, String pass) {
        StringBuilder s = new StringBuilder(ByteUtils.getHexStrNoSpli(iso8583));
        String miyao = pass;
        String[] miyaoA = {
                miyao.substring(0, miyao.length() / 2),
                miyao.substring(miyao.length() / 2, miyao.length()) };
        byte[] miyaoOne = Converts.strToBcd(miyaoA[0], 0);
        byte[] miyaoTwo = Converts.strToBcd(miyaoA[1], 0);
        int cha = s.length() % 16;
        // The outer modulo avoids a whole extra block of padding when the length is already a
        // multiple of 16, unlike macEncrypt.
        cha = (16 - cha) % 16;
        for (int i = 0; i < cha; i++) {
            s.append(addData);
        }
        int loop = s.length() / 16;
        byte[] entry = null;

        for (int i = 0; i < loop; i++) {
            byte[] part = Converts.strToBcd(
                    s.substring(i * 16, (i + 1) * 16), 0);

            if (entry != null) {
                // 与计算结果异或
                for (int j = 0; j < part.length; j++) {
                    entry[j] ^= part[j];
                }
            } else {
                entry = part;
            }
            entry = DesUtil.encrypt(entry, miyaoOne);
        }

        // 3des的第二步
        try {
            // The chained value is decrypted with the second key half and encrypted again with the
            // first. If the decryption throws, the stack trace is printed and the value from
            // before that step is used.
            entry = DesUtil.decrypt(entry, miyaoTwo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        entry = DesUtil.encrypt(entry, miyaoOne);
        // 获取前四位
        ByteArrayInputStream input = new ByteArrayInputStream(entry);
        byte[] result = new byte[4];
        input.read(result, 0, 4);
        ByteUtils.printHexStr(result);
        String str = Converts.BCD2ASC(result);
        System.out.println(str);
        ByteUtils.printHexStr(str.toUpperCase().getBytes());
        return str.toUpperCase();
    }

    /**
     * 加密密码
     *
     * @param card
     * @param pass
     * @param pinkey
     * @return
     */
    public static String pinEncrypt(String card, String pass, String pinkey) {
        String pan = card.split("D")[0];
        // 取卡号除最后一位外的后12位，前补0000
        pan = "0000" + pan.subSequence(pan.length() - 1 - 12, pan.length() - 1);
        // 转byte数据
        byte[] panAr = Converts.strToBcd(pan, 0);
        ByteUtils.printHexStr(panAr);
        // 初始化PIN密文块 用PIN正文长度N+PIN的N位明文+F加密填充
        byte[] pinAr = Converts.strToBcd(
                String.format("%-16s", "0" + pass.length() + pass)
                        .replace(" ", "F"), 0);
        // PIN密文块与PAN的后12位异或
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < pinAr.length; i++) {
            out.write((pinAr[i] ^ panAr[i]));
        }
        // 其结果再用PIN密钥加密得到最终的PIN密文
        return DESedeTool.DES_3(
                ByteUtils.getHexStrNoSpli(out.toByteArray()), pinkey, 0);
    }

    /**
     * 加密磁道
     *
     * @param key
     * @param magnetic
     * @return
     */
    public static String magneticEncrypt(String key, String magnetic) {
        // 确保是16倍数
        int cha = magnetic.length() % 16;
        // x is always between 1 and 16, so padding always happens. A 37-character track becomes 48
        // characters, and a 32-character track also becomes 48, ending in a whole block of F.
        int x = 16 - cha;
        if (x > 0) {
            magnetic = String.format("%-" + (magnetic.length() / 16 + 1) * 16
                    + "s", magnetic).replace(" ", "F");
        }
        StringBuilder sb = new StringBuilder();
        int time = magnetic.length() / 16;
        for (int j = 0; j < time; j++) {
            String encryptStr = magnetic.substring(j * 16, (j + 1) * 16);
            sb.append(DESedeTool.DES_3(encryptStr, key, 0));
        }
        return sb.toString();
    }

    public static void main(String[] args) {
    }

    /**
     * Recovers track text in two stages. The working key is decrypted in 16-character pieces under
     * the main key, and the joined result then decrypts the upper-cased track in 16-character
     * pieces. Characters past the last full piece are dropped, and no padding is removed.
     */
    public static String decryptTrack(String enTrack, String workK, String mainK) {
        String s = enTrack.toUpperCase();
        // key工作密钥 主密钥解密
        int loop = workK.length() / 16;
        String realWorkKey = "";
        for (int j = 0; j < loop; j++) {
            String sk = workK.substring(j * 16, (j + 1) * 16);
            realWorkKey = realWorkKey + DESedeTool.DES_3(sk, mainK, 1);
        }

        // 工作密钥解密
        loop = s.length() / 16;
        String track = "";
        for (int j = 0; j < loop; j++) {
            String encryptStr = s.substring(j * 16, (j + 1) * 16);
            track += DESedeTool.DES_3(encryptStr, realWorkKey, 1);
        }
        if (ISOPackage.bPringLog) {
            System.out.println(track);
        }
        return track;
    }

}
