/*
 * Round-trips frames through MessageManager.loadHeader, wrapLoadHeader and loadObject, with and
 * without the AES key, and checks that damaged frames read back as an empty MessagePack. From
 * these tests, a plain frame is a start char 2, the body length as two chars with the low one
 * first, the body, an XOR check char and a closing 3. The body is idx, cmd, erro and data joined
 * by '+'. assertFields joins the four fields with spaces, so an empty pack shows as three spaces.
 */
package com.evralio.hexa;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class MessageManagerTest {
    private static final String KEY = "AAECAwQFBgcICQoLDA0ODw==";

    @Test
    public void loadHeaderWithKeyReadsBack() {
        // Data containing '=' and ';' reads back whole, and empty data gives an empty data field.
        assertFields("12 RH 00 matricula=123;nome=Ana",
                MessageManager.loadObject(MessageManager.loadHeader("12".toCharArray(), "RH".toCharArray(), "matricula=123;nome=Ana".toCharArray(), KEY), KEY));
        assertFields("4 RE 00 ",
                MessageManager.loadObject(MessageManager.loadHeader("4".toCharArray(), "RE".toCharArray(), new char[0], KEY), KEY));
        assertFields("7 RH 00 nome=João",
                MessageManager.loadObject(MessageManager.loadHeader("7".toCharArray(), "RH".toCharArray(), "nome=João".toCharArray(), KEY), KEY));
    }

    @Test
    public void loadHeaderWithoutKeyReadsBack() {
        char[] frame = MessageManager.loadHeader("3".toCharArray(), "RC".toCharArray(), "plain text".toCharArray(), "");
        assertFields("3 RC 00 plain text", MessageManager.loadObject(frame, ""));

        // 243 x's plus the 8-char prefix "1+RH+00+" make a 251-char body, which fits in the low
        // length char, so the high one is 0.
        String data = "x".repeat(243);
        frame = MessageManager.loadHeader("1".toCharArray(), "RH".toCharArray(), data.toCharArray(), "");
        assertEquals(251, frame[1]);
        assertEquals(0, frame[2]);
        assertFields("1 RH 00 " + data, MessageManager.loadObject(frame, ""));
    }

    @Test
    public void wrapLoadHeaderReadsBack() {
        char[] frame = MessageManager.wrapLoadHeader("5".toCharArray(), "RC".toCharArray(), "matricula=9".toCharArray(), KEY);
        assertFields("5 RC 00 matricula=9", MessageManager.loadObject(frame, KEY));
    }

    @Test
    public void loadObjectBytesGivesPackAndDecryptedBytes() {
        char[] frame = MessageManager.loadHeader("6".toCharArray(), "RD".toCharArray(), "ok".toCharArray(), KEY);
        // The raw Map holds the parsed pack under "default" and the decrypted body, still
        // zero-padded to 16, under "bytes".
        Map map = MessageManager.loadObjectBytes(frame, KEY);
        assertFields("6 RD 00 ok", (MessagePack) map.get("default"));
        assertEquals("6+RD+00+ok\0\0\0\0\0\0", new String((byte[]) map.get("bytes")));

        assertFields("6 RD 00 ok", (MessagePack) MessageManager.loadObjectBytes(
                MessageManager.loadHeader("6".toCharArray(), "RD".toCharArray(), "ok".toCharArray(), ""), "").get("default"));
    }

    @Test
    public void loadObjectRefusesBrokenFrames() {
        char[] frame = MessageManager.loadHeader("3".toCharArray(), "RC".toCharArray(), "plain text".toCharArray(), "");

        // A two-char frame gives an empty pack rather than an exception.
        assertFields("   ", MessageManager.loadObject(new char[] {2, 0}, ""));

        char[] broken = frame.clone();
        // Wrong start char.
        broken[0] = 1;
        assertFields("   ", MessageManager.loadObject(broken, ""));

        broken = frame.clone();
        // The check char is patched by the same XOR as the length, so only the length mismatch is
        // left to reject; this shows the check covers the length char.
        broken[1]++;
        broken[frame.length - 2] ^= frame[1] ^ broken[1];
        assertFields("   ", MessageManager.loadObject(broken, ""));

        broken = frame.clone();
        // Only the check char is off.
        broken[frame.length - 2]++;
        assertFields("   ", MessageManager.loadObject(broken, ""));
    }

    @Test
    public void loadObjectReadsPayloadWithoutSeparators() {
        // The check char is 2 ^ 0 ^ 'o' ^ 'k', the XOR of both length chars and the body; a body
        // with no '+' lands wholly in idx.
        char[] frame = {2, 2, 0, 'o', 'k', 2 ^ 'o' ^ 'k', 3};
        assertFields("ok   ", MessageManager.loadObject(frame, ""));
    }

    /**
     * Package-private so MessagePackTest can reuse it.
     */
    static void assertFields( String expected, MessagePack pack ) {
        assertEquals(expected, pack.getIdx() + " " + pack.getCmd() + " " + pack.getErro() + " " + pack.getData());
    }
}
