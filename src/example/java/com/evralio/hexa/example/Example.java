/*
 * Builds three frames from the command-line idx, cmd and data, prints each one in hex, and prints
 * the fields that MessageManager.loadObject reads back from it. Without a fourth argument, a fresh
 * key from Auth.generateAESKey is used and printed so the run can be repeated. The middle frame is
 * built and read with an empty key.
 */
package com.evralio.hexa.example;

import com.evralio.hexa.Auth;
import com.evralio.hexa.MessageManager;
import com.evralio.hexa.MessagePack;

// The README's example: builds three frames from idx, cmd, data and an optional Base64 AES key, and reads each back.
public class Example {
    public static void main( String[] args ) {
        // idx, cmd and data are all required; with fewer arguments it prints the usage line and
        // returns.
        if ( args.length < 3 ) {
            System.out.println("usage: idx cmd data [base64 AES key]");
            return;
        }
        char[] idx = args[0].toCharArray();
        char[] cmd = args[1].toCharArray();
        char[] data = args[2].toCharArray();
        String key = args.length > 3 ? args[3] : Auth.generateAESKey();
        System.out.println("key " + key);

        show("loadHeader with key", MessageManager.loadHeader(idx, cmd, data, key), key);
        // Reading must use the same key as building, so the empty string is passed to both.
        show("loadHeader without key", MessageManager.loadHeader(idx, cmd, data, ""), "");
        show("wrapLoadHeader", MessageManager.wrapLoadHeader(idx, cmd, data, key), key);
    }

    private static void show( String title, char[] frame, String key ) {
        // The cast keeps only the low 8 bits of each frame char, so the hex shows one byte per
        // char.
        byte[] bytes = new byte[frame.length];
        for ( int i = 0; i < frame.length; i++ ) {
            bytes[i] = (byte) frame[i];
        }
        MessagePack pack = MessageManager.loadObject(frame, key);
        System.out.println(title + ": " + Auth.bytesToHex(bytes));
        System.out.println("  idx=" + pack.getIdx() + " cmd=" + pack.getCmd() + " erro=" + pack.getErro() + " data=" + pack.getData());
    }
}
