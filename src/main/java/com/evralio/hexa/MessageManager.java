/*
 * Builds and parses command frames. A payload idx+cmd+00[+data] is optionally AES-encrypted
 * through Auth and wrapped as start byte 2, a two-byte little-endian length, the payload, an XOR
 * checksum and end byte 3, so a frame is always the payload length plus 5. loadHeader and
 * wrapLoadHeader get the payload from initLoadHeader as a two-element list of size and content;
 * loadObject and loadObjectBytes reverse the process, checking start byte, length and checksum
 * before decrypting and splitting fields on '+'. loadHeader and the loaders skip encryption when
 * the key string is empty, so both ends must agree on the key.
 */
package com.evralio.hexa;

import com.ifractal.ifponto.Hexa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageManager {
    private static final int CHECK_SUM = 1;
    private static final int MIN_STEPS = 2;

    public static final char HEADER_START_BTYE = 2;
    public static final int HEADER_START_BTYE_SIZE = 1;
    public static final char HEADER_END_BTYE = 3;
    public static final int HEADER_END_BTYE_SIZE = 1;
    /**
     * Start byte, two length bytes, checksum and end byte: the fixed overhead of every frame and
     * the smallest frame the loaders accept.
     */
    public static final char HEADER_MIN_SIZE = 5;
    public static final char HEADER_SEP_1 = '+';
    public static final char HEADER_SEP_2 = ']';
    public static final char HEADER_SEP_3 = '[';
    public static final char HEADER_SEP_4 = '}';

    private int aux_size_msg = 0;

    /**
     * Returns a List of [Integer payload size, content]. With cBuilder true the content is a
     * StringBuilder holding plain text, or encrypted text when aesKey is non-empty, and data with
     * its separator appears only when data is non-empty; with cBuilder false the content is a
     * char[] that is always encrypted and always has the separator before data. The error field is
     * always 00.
     */
    private static Object initLoadHeader(char[] idx, char[] cmd, char[] data, String aesKey, boolean cBuilder) {
        int payloadSize = 0;
        if(cBuilder) {

            int i;
            int cmdSize = cmd.length;
            int idxSize = idx.length;
            int dataSize = data.length;
            String erro = "00";
            StringBuilder message = new StringBuilder();

            for(i = 0; i < idxSize; i++)
                message.append(idx[i]);
            message.append(MessageManager.HEADER_SEP_1);
            for(i = 0; i < cmdSize; i++)
                message.append(cmd[i]);
            message.append(MessageManager.HEADER_SEP_1);
            for (i = 0; i < erro.length(); i++)
                message.append(erro.charAt(i));

            if(dataSize > 0){
                message.append(MessageManager.HEADER_SEP_1);
                for(i = 0; i < dataSize; i++)
                    message.append(data[i]);
            }

            if(!aesKey.equals("")) {
                byte[] bytesEncryptMsg = Auth.encodeAES(aesKey, message.toString());
                payloadSize = bytesEncryptMsg.length;
                message.setLength(0);
                for (i = 0; i < payloadSize; i++) {
                    // Each encrypted byte becomes one char from 0 to 255, keeping the frame at one
                    // char per byte; the size counts the 16 IV bytes too.
                    message.append((char) (bytesEncryptMsg[i] & 0xff));
                }
            }
            else{
                payloadSize = message.length();
            }

            List<Object> out = new ArrayList<Object>();
            out.add(payloadSize);
            out.add(message);
            return out;
        }
        else{
            // If encodeAES returns null, reading its length below throws, and the caller prints
            // the exception and returns null.
            byte[] encryptsMsg = Auth.encodeAES(aesKey,
                    Hexa.joinArrays(new char[][]
                            {
                                    idx, new char[]{HEADER_SEP_1},
                                    cmd, new char[] {HEADER_SEP_1},
                                    new char[] {'0','0'}, new char[] {HEADER_SEP_1},
                                    data
                            }));
            char[] bytesEncryptMsg = new char[encryptsMsg.length];
            for(short i = 0; i < bytesEncryptMsg.length; i ++) {
                bytesEncryptMsg[i] = (char) (encryptsMsg[i] & 0xff);
            }

            List<Object> out = new ArrayList<Object>();
            out.add(bytesEncryptMsg.length);
            out.add(bytesEncryptMsg);
            return out;
        }
    }

    /**
     * Frames the always-encrypted payload; any exception, including a key that Auth cannot use, is
     * printed and null is returned.
     */
    public static char[] wrapLoadHeader(char[] idx, char[] cmd, char[] data, String aesKey) {

        try {
            List<Object> output = (List<Object>) initLoadHeader(idx, cmd, data, aesKey, false);

            int payloadSize = (int) output.get(0);
            char[] bytesEncryptMsg = (char[]) output.get(1);

            char checksum = 0;
            int init = 0;
            //(payloadSize + header.size + checksum.size + endByte.size)
            int allSize = 3 + payloadSize + CHECK_SUM + HEADER_END_BTYE_SIZE;
            char[] res = new char[allSize];
            res[init++] = HEADER_START_BTYE;
            // A 32-byte payload gives allSize 37 (0x25); the low length byte becomes 0x25 - 5 = 32
            // and the high byte 37 >> 8 = 0, matching what loadObject expects.
            res[init++] = (char) (allSize & 0xff);
            // the length field excludes the framing bytes
            res[init - 1] -= HEADER_MIN_SIZE;
            res[init++] = (char) ((allSize >> 8) & 0xff);

            for(int i = 0; i < payloadSize; i++){
                res[init++] = bytesEncryptMsg[i];
            }

            // XORs indices 1 to allSize - 3, that is both length bytes and the payload: length
            // bytes 0x20, 0x00 and payload 0x41, 0x42 give 0x20 ^ 0x41 ^ 0x42 = 0x23.
            for (int i = 1; i < allSize - 2; i++)
                checksum ^= res[i];
            res[init++] = checksum;
            res[init++] = HEADER_END_BTYE;
            return res;
        }
        catch ( Exception e ) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Uses the StringBuilder path, so the payload is encrypted only for a non-empty aesKey; a null
     * aesKey throws inside and yields null.
     */
    public static char[] loadHeader(char[] idx, char[] cmd, char[] data, String aesKey) {

        try {
            List<Object> initLoad = (List<Object>) initLoadHeader(idx, cmd, data, aesKey, true);
            int payloadSize = (int) initLoad.get(0);
            StringBuilder sCrypt = (StringBuilder) initLoad.get(1);

            char checksum = 0;
            int init = 0;
            //(payloadSize + header.size + checksum.size + endByte.size)
            int aSize = 3 + payloadSize + CHECK_SUM + HEADER_END_BTYE_SIZE;
            char[] res = new char[aSize];
            res[init++] = MessageManager.HEADER_START_BTYE;
            // the length field excludes the framing bytes
            res[init++] = (char) (payloadSize & 0xff);
            res[init++] = (char) ((payloadSize >> 8) & 0xff);

            for(int i = 0; i < payloadSize; i++){
                res[init++] = sCrypt.charAt(i);
            }

            for (int i = 1; i < aSize - 2; i++)
                checksum ^= res[i];
            res[init++] = checksum;
            res[init++] = MessageManager.HEADER_END_BTYE;
            return res;
        }
        catch ( Exception e ) {
            System.out.println(e.getMessage());
        }
        return null;
    }


    /**
     * A framing, length or checksum mismatch returns a MessagePack of four empty strings, not
     * null; null comes only from an exception, such as a failed decryption.
     */
    public static MessagePack loadObject(char[] body, String aesKey) {
        MessagePack envia;
        try {
            envia = new MessagePack("", "", "", "");
            char checksum;
            String comando = "";
            String idx = "";
            String msg = "";
            byte[] bytesDecryptMsg = new byte[0];

            int iStartLen = 0;
            int bodyLen = body.length;

            if (bodyLen < HEADER_MIN_SIZE)
                return envia;

            checksum = 0;
            if (body[iStartLen++] != MessageManager.HEADER_START_BTYE)
                return envia;

            // Little-endian: bytes 0x20, 0x01 give 32 + 256 = 288, which must equal the frame
            // length minus 5.
            int messLen = (body[iStartLen++]) + ((body[iStartLen++]) << 8);
            if (messLen != bodyLen - HEADER_MIN_SIZE) {
                return envia;
            }

            // end indexes the checksum; the XOR spans indices 1 to end - 1, the same range the
            // builders use.
            int i, end = bodyLen - HEADER_END_BTYE_SIZE - CHECK_SUM;
            for (i = 1; i < end; i++) {
                checksum ^= body[i];
            }

            if (checksum != body[end])
                return envia;
            bodyLen = end;

            int sSize = 0;

            if (!aesKey.equals("")) {
                // the first 16 bytes of the payload are the IV
                byte[] iv = new byte[16];

                // What follows the IV is ciphertext, which must be a multiple of 16 for decodeAES
                // to succeed.
                sSize = messLen - 16;
                byte[] sDecrypt = new byte[sSize];

                int kChave = 0;
                for (i = iStartLen; i < (iStartLen + 16) && i < messLen; i++) {
                    iv[kChave++] = (byte) (body[i] & 0xff);
                }
                kChave = 0;
                // Continues where the IV loop stopped and stops before the checksum index.
                for (int n = i; n < bodyLen; n++) {
                    sDecrypt[kChave++] = (byte) (body[n] & 0xff);
                }

                // decodeAES returns null on failure, so the length read on the next line throws
                // and the method returns null.
                bytesDecryptMsg = Auth.decodeAES(aesKey, sDecrypt, iv);
                body = new char[bytesDecryptMsg.length];
                end = bytesDecryptMsg.length;
                // Drops the zero bytes encodeAES added to fill the last block; plaintext that
                // itself ends in zero bytes loses them as well.
                while (end > 0 && bytesDecryptMsg[end - 1] == 0)
                    end--;
                bodyLen = end;
                for (int ki = 0; ki < end; ki++) {
                    body[ki] = (char) (bytesDecryptMsg[ki] & 0xff);
                }
            }

            // Plain frames are parsed in place after the three header chars, decrypted text from
            // index 0 of its new array.
            i = aesKey.equals("") ? iStartLen : 0;
            while (i < bodyLen && body[i] != MessageManager.HEADER_SEP_1) {
                idx += body[i];
                i++;
            }
            envia.setIdx(idx);
            i++;

            while (i < bodyLen && body[i] != MessageManager.HEADER_SEP_1) {
                comando += String.valueOf(body[i]);
                i++;
            }
            envia.setCmd(comando);
            i++;

            String erro = "";
            while (i < bodyLen && body[i] != MessageManager.HEADER_SEP_1) {
                erro += String.valueOf(body[i]);
                i++;
            }
            envia.setErro(erro);

            // The error loop already left i on a separator or at the end, so this loop never
            // advances and the increment only skips the separator before data.
            while (i < bodyLen && body[i] != MessageManager.HEADER_SEP_1) {
                i++;
            }
            i++;

            if (bodyLen > 0) {
                msg = "";
                // Data takes everything up to the checksum, so it may itself contain '+'.
                while (i < bodyLen) {
                    msg += String.valueOf(body[i++]);
                }
                envia.setData(msg);
            }
        }
        catch (Exception e){
            System.out.println(e);
            envia = null;
        }
        return envia;
    }

    /**
     * Parses exactly as loadObject but returns a map: default holds the MessagePack and bytes the
     * raw decrypted output, trailing zeros included. Early rejections return the map with an empty
     * MessagePack and an empty byte array; an exception returns null.
     */
    public static Map loadObjectBytes(char[] body, String aesKey) {
        MessagePack envia;
        byte[] bytesDecryptMsg = new byte[0];
        Map map;
        try {
            envia = new MessagePack("", "", "", "");
            map = new HashMap();
            map.put("default", envia);
            map.put("bytes", bytesDecryptMsg);
            char checksum;
            String comando = "";
            String idx = "";
            String msg = "";


            int iStartLen = 0;
            int bodyLen = body.length;

            if (bodyLen < HEADER_MIN_SIZE)
                return map;

            checksum = 0;
            if (body[iStartLen++] != MessageManager.HEADER_START_BTYE)
                return map;

            int messLen = (body[iStartLen++]) + ((body[iStartLen++]) << 8);
            if (messLen != bodyLen - HEADER_MIN_SIZE) {
                return map;
            }

            int i, end = bodyLen - HEADER_END_BTYE_SIZE - CHECK_SUM;
            for (i = 1; i < end; i++) {
                checksum ^= body[i];
            }

            if (checksum != body[end])
                return map;
            bodyLen = end;

            int sSize = 0;

            if (!aesKey.equals("")) {
                // the first 16 bytes of the payload are the IV
                byte[] iv = new byte[16];

                sSize = messLen - 16;
                byte[] sDecrypt = new byte[sSize];

                int kChave = 0;
                for (i = iStartLen; i < (iStartLen + 16) && i < messLen; i++) {
                    iv[kChave++] = (byte) (body[i] & 0xff);
                }
                kChave = 0;
                for (int n = i; n < bodyLen; n++) {
                    sDecrypt[kChave++] = (byte) (body[n] & 0xff);
                }

                bytesDecryptMsg = Auth.decodeAES(aesKey, sDecrypt, iv);
                body = new char[bytesDecryptMsg.length];
                end = bytesDecryptMsg.length;
                while (end > 0 && bytesDecryptMsg[end - 1] == 0)
                    end--;
                bodyLen = end;
                for (int ki = 0; ki < end; ki++) {
                    body[ki] = (char) (bytesDecryptMsg[ki] & 0xff);
                }
            }

            i = aesKey.equals("") ? iStartLen : 0;
            while (i < bodyLen && body[i] != MessageManager.HEADER_SEP_1) {
                idx += body[i];
                i++;
            }
            envia.setIdx(idx);
            i++;

            while (i < bodyLen && body[i] != MessageManager.HEADER_SEP_1) {
                comando += String.valueOf(body[i]);
                i++;
            }
            envia.setCmd(comando);
            i++;

            String erro = "";
            while (i < bodyLen && body[i] != MessageManager.HEADER_SEP_1) {
                erro += String.valueOf(body[i]);
                i++;
            }
            envia.setErro(erro);

            while (i < bodyLen && body[i] != MessageManager.HEADER_SEP_1) {
                i++;
            }
            i++;

            if (bodyLen > 0) {
                msg = "";
                while (i < bodyLen) {
                    msg += String.valueOf(body[i++]);
                }
                envia.setData(msg);
            }

            // Set only after parsing finishes, so early returns keep the empty array, which also
            // stays for unencrypted frames.
            map.put("bytes", bytesDecryptMsg);
        }
        catch (Exception e){
            System.out.println(e);
            map = null;
        }
        return map;
    }
}
