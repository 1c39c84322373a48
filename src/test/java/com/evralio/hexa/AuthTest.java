/*
 * Checks Auth's key and IV generation, AES encoding and decoding, RSA encoding and hex formatting.
 * The assertions show that encodeAES returns the 16-byte IV followed by the ciphertext. They also
 * show that plaintext is padded with zero bytes to a 16-byte block, so decoding gives trailing
 * NULs rather than stripping padding.
 */
package com.evralio.hexa;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

public class AuthTest {
    /**
     * Fixed Base64 key, so encodings made with the same IV can be compared byte for byte.
     */
    private static final String KEY = "AAECAwQFBgcICQoLDA0ODw==";

    @Test
    public void generatesRandomKeysAndIVs() {
        String key = Auth.generateAESKey();
        assertEquals(16, Base64.getDecoder().decode(key).length);
        // Two results differing is all this proves; a chance collision would fail it.
        assertNotEquals(key, Auth.generateAESKey());

        byte[] iv = Auth.generateAESIV();
        assertEquals(16, iv.length);
        assertFalse(Arrays.equals(iv, Auth.generateAESIV()));
    }

    @Test
    public void encodesAndDecodesAES() {
        byte[] iv = Auth.generateAESIV();
        byte[] encoded = Auth.encodeAES(KEY, "1+RH+00+ponto", iv);
        // The String and char[] overloads must give identical bytes for the same key and IV.
        assertArrayEquals(encoded, Auth.encodeAES(KEY, "1+RH+00+ponto".toCharArray(), iv));
        // The 13 plaintext chars pad to one 16-byte block, and the 16-byte IV prefix makes 32.
        assertEquals(32, encoded.length);
        assertArrayEquals(iv, Arrays.copyOf(encoded, 16));

        byte[] body = Arrays.copyOfRange(encoded, 16, 32);
        assertEquals("1+RH+00+ponto\0\0\0", new String(Auth.decodeAES(KEY, body, iv)));

        byte[] zeroIV = Auth.encodeAES(KEY, "zero iv", new byte[16]);
        // The overload without an IV reads back a body encoded with a zero IV: 7 chars plus 9
        // NULs.
        assertEquals("zero iv\0\0\0\0\0\0\0\0\0", new String(Auth.decodeAES(KEY, Arrays.copyOfRange(zeroIV, 16, 32))));
    }

    @Test
    public void encodesRSAWithBase64ModulusAndExponent() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();

        // Modulus and exponent go in as Base64 of BigInteger.toByteArray, which may carry a
        // leading zero sign byte.
        String encoded = Auth.encodeRSA(base64(pub.getModulus()), base64(pub.getPublicExponent()), KEY);

        // The test passes only if encodeRSA's padding matches the JDK default for "RSA".
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals(KEY, new String(cipher.doFinal(Base64.getDecoder().decode(encoded))));
    }

    @Test
    public void bytesToHex() {
        // Upper-case, two digits per byte, leading zeros kept.
        assertEquals("001FABFF", Auth.bytesToHex(new byte[] {0x00, 0x1f, (byte) 0xab, (byte) 0xff}));
    }

    private static String base64( BigInteger value ) {
        return Base64.getEncoder().encodeToString(value.toByteArray());
    }
}
