/*
 * Supplies the cryptography behind the message frames: random AES keys and IVs, AES-CBC encryption
 * with zero-filled blocks, AES-CBC decryption, and RSA encryption with a public key built from a
 * Base64 modulus and exponent. Keys travel as Base64 strings and are decoded on every call, so the
 * static methods share no state. Encrypted output always starts with its 16-byte IV, and a
 * receiver must split that IV off and pass it to decodeAES. Exceptions inside the try blocks are
 * printed and turned into null or an empty string.
 */
package com.evralio.hexa;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;


import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class Auth {
    /**
     * Read and written only through getAES and setAES; the static methods never consult it and
     * always take their key as a parameter.
     */
    private String aesKey;

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static final int AES_KEY_SIZE = 16;

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, and masking with 0xFF stops
     * negative bytes from sign-extending: 0xAF gives v = 175, 175 >>> 4 = 10 ('A'), 175 & 0x0F =
     * 15 ('F').
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Sixteen random bytes make a 128-bit AES key, returned in the Base64 form that every key
     * parameter here expects.
     */
    public static String generateAESKey() {
        try {
            SecureRandom random = new SecureRandom();
            byte[] keyBytes = new byte[AES_KEY_SIZE];
            random.nextBytes(keyBytes);

            return DatatypeConverter.printBase64Binary(keyBytes);
        }
        catch ( Exception e ) {
            System.out.println(e.getMessage());
        }
        return "";
    }

    public static byte[] generateAESIV() {
        try {
            SecureRandom random = new SecureRandom();
            byte[] iv = new byte[AES_KEY_SIZE];
            random.nextBytes(iv);
            return iv;
        }
        catch ( Exception e ) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * A fresh random IV on each call means the same input encrypts differently each time; the IV
     * is the first 16 bytes of the result.
     */
    public static byte[] encodeAES( String key, char [] chars ) {
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[AES_KEY_SIZE];
        random.nextBytes(iv);
        return encodeAES(key, chars, iv);
    }

    /**
     * The result is the IV followed by the ciphertext, or null if the key has an invalid AES
     * length or anything else throws.
     */
    public static byte[] encodeAES( String key, char [] chars, byte[] iv ) {
        try {
            byte[] contentByte = new byte[ chars.length ];
            for ( short i = 0; i < chars.length; i++ ) {
                // The cast keeps only the low byte, so chars above 0xFF lose their high bits.
                contentByte[i] = (byte) chars[i];
            }

            byte[] keyBytes = DatatypeConverter.parseBase64Binary(key);

            SecretKeySpec sKeySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");//CBC

            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init ( Cipher.ENCRYPT_MODE, sKeySpec, ivSpec );

            // Rounds up to whole 16-byte blocks, because NoPadding rejects other lengths: 20 bytes
            // give t = 1 and max = 16, so 32; 32 bytes give t = 2 and max = 0, so 32.
            int t = contentByte.length / AES_KEY_SIZE;
            short max = (short) ((contentByte.length % AES_KEY_SIZE > 0) ? AES_KEY_SIZE : 0);

            // The new array is zeroed, so the copy leaves trailing zero bytes as padding, which
            // loadObject strips after decryption.
            byte[] bytesEncode = new byte[ ( t * AES_KEY_SIZE ) + max ];

            //Cria o array final e o array auxiliar para concatenar de acordo com a necessidade.
            System.arraycopy(contentByte, 0, bytesEncode, 0, contentByte.length);

            byte[] saida = cipher.doFinal( bytesEncode );

            // IV is prepended to the cipher text
            byte[] encryptedIVAndText = new byte[iv.length + saida.length];
            System.arraycopy(iv, 0, encryptedIVAndText, 0, iv.length);
            System.arraycopy(saida, 0, encryptedIVAndText, iv.length, saida.length);

            return encryptedIVAndText;
        }
        catch ( Exception e ) {
            System.out.println(e.getMessage());
        }
        return null;
    }


    public static byte[] encodeAES( String key, String text ) {
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[AES_KEY_SIZE];
        random.nextBytes(iv);
        return encodeAES(key, text, iv);
    }


    /**
     * Differs from the char[] variant only in that the text becomes bytes through ISO-8859-1,
     * where characters outside that set turn into the charset's replacement byte.
     */
    public static byte[] encodeAES( String key, String text, byte[] iv ) {
        try {
            byte[] bytesMenssage = text.getBytes(StandardCharsets.ISO_8859_1);
            byte[] keyBytes = DatatypeConverter.parseBase64Binary(key);

            SecretKeySpec sKeySpec = new SecretKeySpec(keyBytes,"AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); //CBC

            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init( Cipher.ENCRYPT_MODE, sKeySpec, ivSpec );

            int t = bytesMenssage.length / AES_KEY_SIZE;
            short max = (short) ((bytesMenssage.length % AES_KEY_SIZE > 0) ? AES_KEY_SIZE : 0);
            byte[] bytesEncode = new byte[ ( t * AES_KEY_SIZE ) + max ];

            //Cria o array final e o array auxiliar para concatenar de acordo com a necessidade.
            System.arraycopy( bytesMenssage, 0, bytesEncode, 0, bytesMenssage.length );

            byte[] saida = cipher.doFinal( bytesEncode );

            // IV is prepended to the cipher text
            byte[] encryptedIVAndText = new byte[iv.length + saida.length];
            System.arraycopy(iv, 0, encryptedIVAndText, 0, iv.length);
            System.arraycopy(saida, 0, encryptedIVAndText, iv.length, saida.length);

            return encryptedIVAndText;
        }
        catch ( Exception e ) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Uses a fixed IV of 16 zero bytes; data from encodeAES needs the three-argument form with the
     * IV taken from its first 16 bytes.
     */
    public static byte[] decodeAES( String key, byte[] input ) {
        byte[] ivBuf = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 , 0};
        return decodeAES(key, input, ivBuf);
    }

    /**
     * The input length must be a multiple of 16, and trailing zero padding stays in the result; a
     * bad key or length makes init or doFinal throw, giving null.
     */
    public static byte[] decodeAES( String key, byte[] input, byte[] ivBuf ) {
        try {
            byte[] keyBytes = DatatypeConverter.parseBase64Binary(key);
            SecretKeySpec sKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBuf);
            cipher.init( Cipher.DECRYPT_MODE, sKeySpec, ivSpec );
            byte[] saida = cipher.doFinal( input );

            return saida;
        }
        catch ( Exception e ){
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Signum 1 makes BigInteger read the decoded bytes as unsigned, so a leading byte of 0x80 or
     * more never gives a negative modulus; the string is encoded with the platform default charset
     * and the ciphertext is returned as Base64, or an empty string on failure.
     */
    public static String encodeRSA(String modulus, String exponent, String chaveStr) {
        try {
            byte[] modulusBytes = DatatypeConverter.parseBase64Binary(modulus);
            byte[] exponentBytes = DatatypeConverter.parseBase64Binary(exponent);

            BigInteger modulusBigInt = new BigInteger(1, modulusBytes);
            BigInteger exponentBigInt = new BigInteger(1, exponentBytes);

            KeyFactory rsaKeyFac = KeyFactory.getInstance("RSA");
            KeySpec keySpec = new RSAPublicKeySpec(modulusBigInt, exponentBigInt);

            RSAPublicKey pubKey = (RSAPublicKey) rsaKeyFac.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA");

            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] chaveByts = cipher.doFinal(chaveStr.getBytes());
            return DatatypeConverter.printBase64Binary(chaveByts);

        }
        catch ( Exception e ) {
            System.out.println(e.getMessage());
        }
        return "";
    }


    public String getAES() {
        return this.aesKey;
    }

    public void setAES ( String key ) {
        this.aesKey = key;
    }
}
