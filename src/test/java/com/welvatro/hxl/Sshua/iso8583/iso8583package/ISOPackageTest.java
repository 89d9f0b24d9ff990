/*
 * Runs the ISOPackage jobs in their required order against the POS host that PosHost runs on
 * loopback. A master key is downloaded first, then sign-in installs the working keys, then card
 * transactions run. Each transaction is packed, given a MAC over the packed bytes under the MAC
 * key, and sent. Responses come back as maps from ISO 8583 field number to value, with field 39 as
 * the response code. Sign-in results are read from the static ParmInfoEntity, so tests depend on
 * the state each sign-in leaves there.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

import static org.junit.Assert.assertEquals;

import com.welvatro.hxl.Sshua.iso8583.utils.DESedeTool;
import com.welvatro.stubs.pos.PosHost;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The library's jobs against the POS host stand-in on 127.0.0.1:8500. */
public class ISOPackageTest {

    private static final String TRANSPORT_KEY = "12345678123456781234567812345678";
    private static final String TERMINAL = "10000001";
    private static final String MERCHANT = "898100012340001";
    /**
     * Static and never reset, so every card() across all tests gets a new PAN and starts from the
     * host's opening balance.
     */
    private static int cards;

    @Before
    public void setUp() throws IOException {
        PosHost.start();
        new ISOPackage();
        MerchantEntity.setBindTermNo(TERMINAL);
        MerchantEntity.setMchtNo(MERCHANT);
    }

    @Test
    public void keyDownloadReturnsTheMasterKeyUnderTheTransportKey() {
        downloadMasterKey();
    }

    @Test
    public void keyDownloadWithTheTerminalsPublicKey() {
        // The response should echo the terminal (41) and merchant (42) numbers set in setUp and
        // carry 256 characters in field 62.
        Map<Integer, String> resp = ISOPackage.OnlinGetMainKey();
        assertEquals("00", resp.get(39));
        assertEquals(TERMINAL, resp.get(41));
        assertEquals(MERCHANT, resp.get(42));
        assertEquals(256, resp.get(62).length());
    }

    @Test
    public void signInInstallsTheIssuedKeysAndCountsTheTraceOn() {
        String trace = new ParmUnit().getTraceNo();
        signIn();
        String key62 = ParmInfoEntity.getKey62();
        // In field 62 the check value of the PIN key sits at 32 to 40, and that of the MAC key at
        // 72 to 80.
        assertEquals(key62.substring(32, 40), checkValue(new ParmUnit().getPinkey()));
        assertEquals(key62.substring(72, 80), checkValue(ParmInfoEntity.getMackey()));
        // The trace number rises by one and is zero-padded to six digits: a stored "000041"
        // becomes "000042", and an empty one counts as 0, so it becomes "000001".
        assertEquals(String.format("%06d", (trace.isEmpty() ? 0 : Integer.parseInt(trace)) + 1),
                ParmInfoEntity.getTraceNo());
        assertEquals(true, ParmInfoEntity.getNowBatchNum().matches("\\d{6}"));
    }

    @Test
    public void consumeDebitsTheCardUntilItsBalanceIsShort() {
        signIn();
        Map<String, String> card = card();
        Map<Integer, String> resp = consume(12.34, card);
        assertEquals("00", resp.get(39));
        // Field 4 holds the amount in cents as 12 digits, so 12.34 becomes 000000001234.
        assertEquals("000000001234", resp.get(4));
        assertEquals(ParmInfoEntity.getTraceNo(), resp.get(11));
        assertEquals(12, resp.get(37).length());
        // After 12.34 has been taken, the full opening balance is more than the card has left, and
        // the host answers "51".
        assertEquals("51", consume(PosHost.openingBalance / 100.0, card).get(39));
    }

    @Test
    public void magneticCardConsumeReturnsTheReferenceNumber() {
        signIn();
        CardConsumerResult result = ISOPackage.bankCardConsumer(TERMINAL, card().get("Track2"), null, 5.0,
                ParmInfoEntity.getTraceNo(), "123456", MERCHANT, new ParmUnit().getPinkey(),
                ParmInfoEntity.getMackey(), ParmInfoEntity.getNowBatchNum());
        assertEquals("00", result.getResultCode());
        assertEquals(12, result.getCankaohao().length());
        // A card read on track 3 alone pays as well.
        String track3 = card().get("PAN") + "D25121010000000000";
        // Track 2 is null here, so the payment must build from track 3 alone.
        result = ISOPackage.bankCardConsumer(TERMINAL, null, track3, 5.0, ParmInfoEntity.getTraceNo(),
                "123456", MERCHANT, new ParmUnit().getPinkey(), ParmInfoEntity.getMackey(), ParmInfoEntity.getNowBatchNum());
        assertEquals("00", result.getResultCode());
    }

    @Test
    public void queryReturnsTheBalanceLeftByAConsume() {
        signIn();
        Map<String, String> card = card();
        consume(12.34, card);
        // Field 54 ends in the balance in cents as 12 digits: the opening balance less the 1234
        // cents just spent.
        assertEquals("1002156C" + String.format("%012d", PosHost.openingBalance - 1234), query(card).get(54));
    }

    @Test
    public void cancelCreditsAConsumeBackOnce() {
        signIn();
        Map<String, String> card = card();
        String ref = consume(12.34, card).get(37);
        assertEquals("00", cancel(card, ref).get(39));
        // A second cancel of the same reference number is refused with "25", so the balance is
        // credited back only once.
        assertEquals("25", cancel(card, ref).get(39));
        assertEquals("1002156C" + String.format("%012d", PosHost.openingBalance), query(card).get(54));
    }

    @Test
    public void signInFailuresAreReported() throws Exception {
        // A terminal number the host does not know makes sign-in fail with "97".
        MerchantEntity.setBindTermNo("10009999");
        ISOPackage.SignIn("01", TRANSPORT_KEY);
        assertEquals("97", ParmInfoEntity.getResultCode());

        PosHost.stop();
        // The socket is created but not yet bound, so with PosHost stopped nothing listens and
        // sign-in reports "-2".
        try (ServerSocket shortHost = new ServerSocket()) {
            ISOPackage.SignIn("01", TRANSPORT_KEY);
            assertEquals("-2", ParmInfoEntity.getResultCode());

            // Address reuse lets this socket take over the port PosHost has just released.
            shortHost.setReuseAddress(true);
            shortHost.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PosHost.PORT));
            // A reply too short for its header, then one that ends before the length it announces.
            new Thread(() -> {
                // Each reply starts with a two-byte big-endian length. The first announces 5 bytes
                // and sends 5, which is too short for a message header. The second announces 40
                // bytes but sends only 16 before closing.
                byte[][] replies = {{0, 5, 1, 2, 3, 4, 5}, {0, 40, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}};
                for (byte[] reply : replies) {
                    try (Socket socket = shortHost.accept()) {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        // Reads the whole request by its length prefix before replying, so the
                        // client has finished sending when the short reply arrives.
                        in.readFully(new byte[in.readUnsignedShort()]);
                        socket.getOutputStream().write(reply);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            for (int i = 0; i < 2; i++) {
                // The message is cleared first, so the assertion below sees the text this sign-in
                // set and not an older one.
                ParmInfoEntity.setMessage("");
                ISOPackage.SignIn("01", TRANSPORT_KEY);
                assertEquals("-2", ParmInfoEntity.getResultCode());
                assertEquals("数据返回有误", ParmInfoEntity.getMessage());
            }
        } finally {
            // Restarted in finally so later tests find the host running even if an assertion here
            // fails.
            PosHost.start();
        }
    }

    private static String downloadMasterKey() {
        Map<Integer, String> resp = ISOPackage.OnlinGetZhongXinMainKey("SN20240001");
        assertEquals("00", resp.get(39));
        assertEquals(TERMINAL, resp.get(41));
        // The first 32 digits of field 62 are the master key encrypted under the transport key;
        // decrypting them with mode 1 recovers it.
        String masterKey = DESedeTool.DES_3_new(resp.get(62).substring(0, 32), TRANSPORT_KEY, 1);
        // The next 8 digits are the check value, which confirms the key decrypted correctly.
        assertEquals(resp.get(62).substring(32, 40), checkValue(masterKey));
        return masterKey;
    }

    private static void signIn() {
        ISOPackage.SignIn("01", downloadMasterKey());
        assertEquals("00", ParmInfoEntity.getResultCode());
    }

    private static String checkValue(String key) {
        // Check value: a zero block encrypted under the key, first eight hex digits.
        return DESedeTool.DES_3("0000000000000000", key, 0).substring(0, 8);
    }

    private static Map<String, String> card() {
        // 14 fixed digits plus the counter padded to five give a 19-digit PAN, such as ...00001
        // for the first card.
        String pan = String.format("62220212345678%05d", ++cards);
        Map<String, String> card = new HashMap<String, String>();
        card.put("PAN", pan);
        card.put("SzEntryMode", "021");
        card.put("ExpireDate", "2512");
        card.put("PanSeqNo", "");
        // The PIN block is made under the PIN key that the last sign-in installed, so card() must
        // be called after signIn().
        card.put("Pinblock", ISO8583Tool.pinEncrypt(pan, "123456", new ParmUnit().getPinkey()));
        card.put("Track55", "");
        card.put("Track2", pan + "D25121010000000000");
        card.put("Track3", "");
        return card;
    }

    private static Map<Integer, String> consume(double amount, Map<String, String> card) {
        // The MAC is computed over the same packed message that BankCardConsumerIC then sends with
        // it.
        String mac = ISO8583Tool.macEncrypt(
                ISOPackage.PackDataBankCardConsumerIC(amount, card).toByteArray(), ParmInfoEntity.getMackey());
        return ISOPackage.BankCardConsumerIC(amount, card, mac);
    }

    private static Map<Integer, String> query(Map<String, String> card) {
        String mac = ISO8583Tool.macEncrypt(
                ISOPackage.PackDataBankTransQuery(card).toByteArray(), ParmInfoEntity.getMackey());
        return ISOPackage.BankTransQuery(card, mac);
    }

    private static Map<Integer, String> cancel(Map<String, String> card, String ref) {
        String batch = ParmInfoEntity.getNowBatchNum();
        // The pack call and the send call take the same amount, number, batch and reference, so
        // the MAC matches the message that is sent.
        String mac = ISO8583Tool.macEncrypt(ISOPackage.BankCardSaleCancelICData(
                12.34, "000001", batch, ref, card).toByteArray(), ParmInfoEntity.getMackey());
        return ISOPackage.BankCardSaleCancelIC(12.34, "000001", batch, ref, card, mac);
    }
}
