/*
 * Stand-in for the acquiring bank's POS host: the ISO 8583 front end that the Sshua library
 * (SocketConnectionUtil) dials on 127.0.0.1:8500. Test-only; tests start it in-process with
 * PosHost.start().
 *
 * It reads the 2-byte length, the 11-byte TPDU and header (13 bytes with the length) and the
 * message, and answers with a response built from the request's own fields: the request's
 * type + 10, the echoed card, amount, trace, terminal and merchant fields and a response code.
 * - key download (0700, or 0800 with field 60 "99..."): makes a terminal master key and returns it
 *   in field 62, under the transport key that ends field 62 (0700) or under the RSA public key
 *   that field 62 carries in tag DF99 (0800);
 * - sign-in (0800): makes PIN and MAC keys and returns them under the terminal's master key with
 *   their check values in field 62, and the new batch number in field 60 ("97" for a terminal
 *   that has no master key);
 * - consume (0200, field 60 "22..."): debits the card's balance, returns the reference number in
 *   field 37 ("51" when the balance is short);
 * - cancel (0200, field 60 "23..."): credits back the consume whose reference number field 37
 *   names ("25" when there is none);
 * - query (0200, field 60 "01..."): returns the card's balance in field 54.
 * A 0200 whose field 64 is not the MAC of the rest of the message under the terminal's MAC key
 * gets "A0".
 * Other requests get "40". Every card starts with openingBalance (in fen).
 */
package com.welvatro.stubs.pos;

import com.welvatro.hxl.Sshua.iso8583.entity.ISO8583Utils;
import com.welvatro.hxl.Sshua.iso8583.iso8583package.ISO8583Tool;
import com.welvatro.hxl.Sshua.iso8583.utils.ByteUtils;
import com.welvatro.hxl.Sshua.iso8583.utils.Converts;
import com.welvatro.hxl.Sshua.iso8583.utils.DESedeTool;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class PosHost implements Runnable {

    public static final int PORT = 8500;
    public static long openingBalance = 100000;
    private static PosHost instance;

    private final ServerSocket server;
    private Thread thread;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> masterKeys = new HashMap<String, String>();
    private final Map<String, String> macKeys = new HashMap<String, String>();
    private final Map<String, Long> balances = new HashMap<String, Long>();
    private final Map<String, String[]> sales = new HashMap<String, String[]>();
    private int batch;
    private int reference;

    private PosHost() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
    }

    /** Starts the host once; later calls return the running one. */
    public static synchronized PosHost start() throws IOException {
        if (instance == null) {
            instance = new PosHost();
            instance.thread = new Thread(instance, "pos-host");
            instance.thread.setDaemon(true);
            instance.thread.start();
        }
        return instance;
    }

    /**
     * Closes the port; the next start() begins with no terminals, cards or sales. Waits for the
     * host's thread to leave accept(), since the port is only released then.
     */
    public static synchronized void stop() throws IOException {
        if (instance != null) {
            instance.server.close();
            try {
                instance.thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = null;
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] message = new byte[in.readUnsignedShort()];
                in.readFully(message);
                Map<Integer, String> request = new ISO8583Utils().fromISO8583(ByteUtils.subArray(message, 11, -1));
                socket.getOutputStream().write(answer(request).toISO8583());
                socket.getOutputStream().flush();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized ISO8583Utils answer(Map<Integer, String> request) {
        ISO8583Utils response = new ISO8583Utils();
        String type = request.get(0);
        response.putString(0, type.substring(0, 2) + (char) (type.charAt(2) + 1) + type.charAt(3));
        for (int no : new int[] {2, 3, 4, 11, 25, 41, 42, 49, 60}) {
            response.putString(no, request.get(no));
        }
        String f60 = request.get(60) == null ? "" : request.get(60);
        String code;
        try {
            if (type.equals("0700") || type.equals("0800") && f60.startsWith("99")) {
                code = downloadKey(request, response);
            } else if (type.equals("0800")) {
                code = signIn(request, response);
            } else if (type.equals("0200") && !macMatches(request)) {
                code = "A0";
            } else if (type.equals("0200") && f60.startsWith("22")) {
                code = consume(request, response);
            } else if (type.equals("0200") && f60.startsWith("23")) {
                code = cancel(request, response);
            } else if (type.equals("0200") && f60.startsWith("01")) {
                response.putString(54, "1002156C" + String.format("%012d", balance(request.get(2))));
                code = "00";
            } else {
                code = "40";
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = "30";
        }
        response.putString(39, code);
        return response;
    }

    private String downloadKey(Map<Integer, String> request, ISO8583Utils response) throws Exception {
        String masterKey = newKey();
        masterKeys.put(request.get(41) + request.get(42), masterKey);
        String f62 = request.get(62);
        if (request.get(0).equals("0700")) {
            String transportKey = f62.substring(f62.length() - 32);
            response.putString(62, DESedeTool.DES_3_new(masterKey, transportKey, 0) + checkValue(masterKey));
        } else {
            int at = f62.indexOf("DF998180") + 8;
            BigInteger modulus = new BigInteger(f62.substring(at, at + 256), 16);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(modulus, BigInteger.valueOf(65537))));
            response.putString(62, ByteUtils.getHexStrNoSpli(rsa.doFinal(Converts.strToBcd(masterKey, 0))));
        }
        return "00";
    }

    private String signIn(Map<Integer, String> request, ISO8583Utils response) {
        String masterKey = masterKeys.get(request.get(41) + request.get(42));
        if (masterKey == null) {
            return "97";
        }
        String pinKey = newKey();
        String macKey = newKey();
        macKeys.put(request.get(41) + request.get(42), macKey);
        response.putString(62, DESedeTool.DES_3_new(pinKey, masterKey, 0) + checkValue(pinKey)
                + DESedeTool.DES_3_new(macKey, masterKey, 0) + checkValue(macKey));
        response.putString(60, "00" + String.format("%06d", ++batch) + "003");
        return "00";
    }

    /** Whether field 64 is the MAC of the rest of the message under the terminal's MAC key. */
    private boolean macMatches(Map<Integer, String> request) throws IOException {
        String macKey = macKeys.get(request.get(41) + request.get(42));
        ISO8583Utils unsigned = new ISO8583Utils();
        for (Map.Entry<Integer, String> field : request.entrySet()) {
            if (field.getKey() != 64) {
                unsigned.putString(field.getKey(), field.getValue());
            }
        }
        byte[] data = unsigned.toISO8583_64();
        return macKey != null && ISO8583Tool.macEncrypt(ByteUtils.subArray(data, 13, -1), macKey)
                .equals(request.get(64));
    }

    private String consume(Map<Integer, String> request, ISO8583Utils response) {
        String card = request.get(2);
        long amount = Long.parseLong(request.get(4));
        long balance = balance(card);
        if (amount > balance) {
            return "51";
        }
        balances.put(card, balance - amount);
        String ref = String.format("%012d", ++reference);
        sales.put(ref, new String[] {card, request.get(4)});
        response.putString(37, ref);
        response.putString(38, ref.substring(6));
        return "00";
    }

    private String cancel(Map<Integer, String> request, ISO8583Utils response) {
        String[] sale = sales.remove(request.get(37));
        if (sale == null) {
            return "25";
        }
        balances.put(sale[0], balance(sale[0]) + Long.parseLong(sale[1]));
        response.putString(37, request.get(37));
        return "00";
    }

    private long balance(String card) {
        Long balance = balances.get(card);
        return balance == null ? openingBalance : balance;
    }

    private String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return ByteUtils.getHexStrNoSpli(key);
    }

    private static String checkValue(String key) {
        return DESedeTool.DES_3("0000000000000000", key, 0).substring(0, 8);
    }
}
