/*
 * Builds and reads ISO 8583 messages from a per-field format table that the static block fills
 * once. Each field number maps to a length kind, an encoding and, for fixed fields, a length.
 * Callers store strings with putString, then toISO8583 or toISO8583_64 run pack. pack writes field
 * 0, the primary bitmap and the set fields in ascending order, then prefixes the length and the
 * fixed header. fromISO8583 reads the same table back, with one shared cursor advanced by take.
 */
package com.welvatro.hxl.Sshua.iso8583.entity;

import com.welvatro.hxl.Sshua.iso8583.utils.ByteUtils;
import com.welvatro.hxl.Sshua.iso8583.utils.Converts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * ISO 8583 组包与解包.
 * 报文: 2 字节长度(高位在前, 不含自身) + 5 字节 TPDU + 6 字节报文头 + 消息类型 + 8 字节位图 + 各域.
 * 前 13 字节(长度与报文头)之后即为 MAC 计算与 fromISO8583 解包的内容.
 * 变长域的长度前缀为 BCD(LLVAR 1 字节, LLLVAR 2 字节), 数字域计位数, 其余计字节数.
 */
public class ISO8583Utils {

    /**
     * Fixed bytes written after the two-byte length on every packed message, and counted in that
     * length.
     */
    private static final byte[] HEADER = {0x60, 0x00, 0x03, 0x00, 0x00, 0x60, 0x31, 0x00, 0x31, 0x00, 0x00};
    private static final Charset GBK = Charset.forName("GBK");

    /**
     * Indexed by field number 0 to 64. A null pattern marks a field with no format, which
     * putString refuses and fromISO8583 rejects.
     */
    private static final LengthType[] LENGTH_TYPES = new LengthType[65];
    private static final PatternType[] PATTERNS = new PatternType[65];
    /** 定长域的长度: 数字与二进制域为十六进制位数, ASCII 域为字节数 */
    private static final int[] LENGTHS = new int[65];

    static {
        // The message type is four BCD digits in two bytes, written before the bitmap and never
        // flagged in it.
        field(0, LengthType.FIX_LEN, PatternType.L_BCD, 4);
        field(2, LengthType.LLVAR_LEN, PatternType.R_BCD, 0);
        field(3, LengthType.FIX_LEN, PatternType.L_BCD, 6);
        field(4, LengthType.FIX_LEN, PatternType.L_BCD, 12);
        field(11, LengthType.FIX_LEN, PatternType.L_BCD, 6);
        field(12, LengthType.FIX_LEN, PatternType.L_BCD, 6);
        field(13, LengthType.FIX_LEN, PatternType.L_BCD, 4);
        field(14, LengthType.FIX_LEN, PatternType.L_BCD, 4);
        field(22, LengthType.FIX_LEN, PatternType.R_BCD, 3);
        field(23, LengthType.FIX_LEN, PatternType.L_BCD, 3);
        field(25, LengthType.FIX_LEN, PatternType.L_BCD, 2);
        field(26, LengthType.FIX_LEN, PatternType.L_BCD, 2);
        field(35, LengthType.LLVAR_LEN, PatternType.R_BCD, 0);
        field(36, LengthType.LLLVAR_LEN, PatternType.R_BCD, 0);
        field(37, LengthType.FIX_LEN, PatternType.R_ASC, 12);
        field(38, LengthType.FIX_LEN, PatternType.R_ASC, 6);
        field(39, LengthType.FIX_LEN, PatternType.R_ASC, 2);
        field(41, LengthType.FIX_LEN, PatternType.R_ASC, 8);
        field(42, LengthType.FIX_LEN, PatternType.R_ASC, 15);
        field(49, LengthType.FIX_LEN, PatternType.R_ASC, 3);
        field(52, LengthType.FIX_LEN, PatternType.BINARY, 16);
        field(53, LengthType.FIX_LEN, PatternType.L_BCD, 16);
        field(54, LengthType.LLLVAR_LEN, PatternType.R_ASC, 0);
        field(55, LengthType.LLLVAR_LEN, PatternType.BINARY, 0);
        field(56, LengthType.LLLVAR_LEN, PatternType.R_ASC, 0);
        field(57, LengthType.LLLVAR_LEN, PatternType.R_ASC, 0);
        field(58, LengthType.LLLVAR_LEN, PatternType.R_ASC, 0);
        field(60, LengthType.LLLVAR_LEN, PatternType.R_BCD, 0);
        field(61, LengthType.LLLVAR_LEN, PatternType.R_ASC, 0);
        field(62, LengthType.LLLVAR_LEN, PatternType.R_ASC, 0);
        field(63, LengthType.LLLVAR_LEN, PatternType.R_ASC, 0);
        field(64, LengthType.FIX_LEN, PatternType.BINARY, 16);
    }

    private static void field(int no, LengthType lengthType, PatternType pattern, int length) {
        LENGTH_TYPES[no] = lengthType;
        PATTERNS[no] = pattern;
        LENGTHS[no] = length;
    }

    /**
     * TreeMap keeps the keys ascending, which pack relies on, because field data must follow the
     * bitmap in field-number order.
     */
    private final Map<Integer, String> fields = new TreeMap<Integer, String>();

    /**
     * 设置域的值(0 为消息类型); null 删除该域
     */
    public void putString(int no, String value) {
        if (no < 0 || no > 64 || PATTERNS[no] == null) {
            throw new IllegalArgumentException("field " + no + " has no format");
        }
        if (value == null) {
            fields.remove(no);
        } else {
            fields.put(no, value);
        }
    }

    /**
     * 完整报文, 可直接发送
     */
    public byte[] toISO8583() throws IOException {
        return pack(false);
    }

    /**
     * MAC 计算用报文: 位图置 64 位, 不含 64 域; 跳过前 13 字节即为 MAC 计算内容
     */
    public byte[] toISO8583_64() throws IOException {
        return pack(true);
    }

    private byte[] pack(boolean forMac) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Field 0 must have been put before packing; a missing message type reaches fit as null.
        body.write(packField(0, fields.get(0)));
        byte[] bitmap = new byte[8];
        for (int no : fields.keySet()) {
            if (no > 1) {
                // Field n sets bit (n-1)%8, counted from the top, of byte (n-1)/8. Field 2 gives
                // byte 0 mask 0x40, field 11 byte 1 mask 0x20, field 64 byte 7 mask 0x01.
                bitmap[(no - 1) / 8] |= 0x80 >> ((no - 1) % 8);
            }
        }
        if (forMac) {
            // Sets field 64's bit while the loop below leaves its value out, so the bitmap already
            // announces the MAC field.
            bitmap[7] |= 0x01;
        }
        body.write(bitmap);
        for (Map.Entry<Integer, String> e : fields.entrySet()) {
            if (e.getKey() > 1 && !(forMac && e.getKey() == 64)) {
                body.write(packField(e.getKey(), e.getValue()));
            }
        }
        // The length counts header and body but not its own two bytes. With the 11 header bytes
        // and an 89-byte body it is 100, written 0x00 0x64.
        int length = HEADER.length + body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits of each, so the prefix holds lengths up to 65535.
        out.write(length >> 8);
        out.write(length);
        out.write(HEADER);
        body.writeTo(out);
        return out.toByteArray();
    }

    private static byte[] packField(int no, String value) throws IOException {
        PatternType pattern = PATTERNS[no];
        // L_ patterns pad and cut on the left like right-aligned numbers, R_ patterns on the
        // right. Fixed ASCII fields pad with spaces, all others with '0'.
        boolean rightAligned = pattern == PatternType.L_BCD || pattern == PatternType.L_ASC;
        boolean ascii = pattern == PatternType.L_ASC || pattern == PatternType.R_ASC;
        if (LENGTH_TYPES[no] == LengthType.FIX_LEN) {
            // Field 4 "100" becomes "000000000100" (6 bytes BCD), and field 41 "ABC" becomes "ABC"
            // followed by five spaces.
            value = fit(value, LENGTHS[no], rightAligned, ascii ? ' ' : '0');
        }
        byte[] data;
        int units;
        if (ascii) {
            data = value.getBytes(GBK);
            units = data.length;
        } else if (pattern == PatternType.BINARY) {
            // Binary values arrive as hex text and units counts bytes: the 16 hex characters of
            // field 52 become 8 bytes.
            data = Converts.strToBcd(value, 1);
            units = data.length;
        } else {
            data = Converts.strToBcd(value, rightAligned ? 0 : 1);
            // Numeric fields count digits, not bytes. A 19-digit field 2 packs into 10 bytes, with
            // a '0' added on the right for R_BCD, and units is 19.
            units = value.length();
        }
        if (LENGTH_TYPES[no] == LengthType.FIX_LEN) {
            return data;
        }
        boolean lll = LENGTH_TYPES[no] == LengthType.LLLVAR_LEN;
        // The limits are the largest counts that two or four BCD digits can hold.
        if (units > (lll ? 999 : 99)) {
            throw new IOException("field " + no + " too long: " + units);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The count itself is BCD: 19 in an LLVAR field becomes the byte 0x19, and 123 in an
        // LLLVAR field becomes 0x01 0x23.
        out.write(Converts.strToBcd(String.format(lll ? "%04d" : "%02d", units), 0));
        out.write(data);
        return out.toByteArray();
    }

    /** 定长域补齐或截断: 右对齐的在左边补, 截留右边; 左对齐的相反 */
    private static String fit(String value, int length, boolean rightAligned, char pad) {
        if (value.length() > length) {
            // fit("1234567", 6, true, ...) keeps "234567"; the left-aligned form keeps "123456".
            return rightAligned ? value.substring(value.length() - length) : value.substring(0, length);
        }
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < length) {
            if (rightAligned) {
                sb.insert(0, pad);
            } else {
                sb.append(pad);
            }
        }
        return sb.toString();
    }

    /**
     * 解包
     *
     * @param data 从消息类型开始的报文(已去掉 13 字节长度与报文头)
     * @return 域号到值的映射, 0 为消息类型; 二进制域为十六进制串
     * @throws IOException 报文不完整或含未定义的域
     */
    public Map<Integer, String> fromISO8583(byte[] data) throws IOException {
        Map<Integer, String> result = new TreeMap<Integer, String>();
        // A one-element array serves as a cursor that take advances in place. Each field starts
        // where the one before it ended, so fields must be read in bitmap order.
        int[] pos = {0};
        try {
            result.put(0, unpackField(0, data, pos));
            byte[] bitmap = take(data, pos, 8);
            // Starts at 2, so bit 1 is not examined and no secondary bitmap is read.
            for (int no = 2; no <= 64; no++) {
                if ((bitmap[(no - 1) / 8] & (0x80 >> ((no - 1) % 8))) != 0) {
                    if (PATTERNS[no] == null) {
                        throw new IOException("field " + no + " has no format");
                    }
                    result.put(no, unpackField(no, data, pos));
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Any read past the end, from take or a substring, becomes one IOException, as does a
            // length prefix that is not decimal.
            throw new IOException("message too short", e);
        } catch (NumberFormatException e) {
            throw new IOException("bad length prefix", e);
        }
        return result;
    }

    private static String unpackField(int no, byte[] data, int[] pos) {
        PatternType pattern = PATTERNS[no];
        int units;
        if (LENGTH_TYPES[no] == LengthType.FIX_LEN) {
            // Fixed binary lengths are stored as hex digits, so field 64's 16 means 8 bytes.
            units = pattern == PatternType.BINARY ? LENGTHS[no] / 2 : LENGTHS[no];
        } else {
            int prefix = LENGTH_TYPES[no] == LengthType.LLLVAR_LEN ? 2 : 1;
            // The BCD prefix is read as hex text and parsed as decimal: 0x01 0x23 gives "0123",
            // 123 units. A nibble above 9 leaves a letter and throws NumberFormatException.
            units = Integer.parseInt(ByteUtils.getHexStrNoSpli(take(data, pos, prefix)));
        }
        if (pattern == PatternType.L_ASC || pattern == PatternType.R_ASC) {
            return new String(take(data, pos, units), GBK);
        }
        if (pattern == PatternType.BINARY) {
            return ByteUtils.getHexStrNoSpli(take(data, pos, units));
        }
        // An odd digit count uses one padding nibble. Field 22 (R_BCD, 3) reads 0x02 0x10 as
        // "0210" and keeps "021"; field 23 (L_BCD, 3) reads "0001" and drops the first '0' to give
        // "001".
        String digits = ByteUtils.getHexStrNoSpli(take(data, pos, (units + 1) / 2));
        if (digits.length() == units) {
            return digits;
        }
        return pattern == PatternType.L_BCD ? digits.substring(1) : digits.substring(0, units);
    }

    private static byte[] take(byte[] data, int[] pos, int count) {
        // The bounds check runs before the cursor moves, so a short message fails without a
        // partial advance.
        if (count < 0 || pos[0] + count > data.length) {
            throw new IndexOutOfBoundsException(pos[0] + count + " > " + data.length);
        }
        byte[] part = Arrays.copyOfRange(data, pos[0], pos[0] + count);
        pos[0] += count;
        return part;
    }

    /**
     * 一次通讯的结果
     */
    public static class Response8583 {
        private boolean isSuccess;
        /**
         * Starts as an empty string, so getMessage never returns null unless setMessage(null) is
         * called.
         */
        private String message = "";
        private Map<Integer, String> response;

        public boolean getIsSuccess() {
            return isSuccess;
        }

        public void setIsSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Map<Integer, String> getResponse() {
            return response;
        }

        public void setResponse(Map<Integer, String> response) {
            this.response = response;
        }
    }
}
