/*
 * Checks that constructMessage splits a '+'-joined body into idx, cmd, erro and data, leaving
 * missing trailing fields empty rather than failing.
 */
package com.evralio.hexa;

import org.junit.Test;

public class MessagePackTest {
    @Test
    public void constructsFromBody() {
        MessagePack pack = new MessagePack("", "", "", "");
        pack.constructMessage("7+RC+01+nome=Ana".toCharArray());
        MessageManagerTest.assertFields("7 RC 01 nome=Ana", pack);

        pack = new MessagePack("", "", "", "");
        pack.constructMessage("8+RE+00".toCharArray());
        MessageManagerTest.assertFields("8 RE 00 ", pack);

        pack = new MessagePack("", "", "", "");
        pack.constructMessage("9+RC".toCharArray());
        MessageManagerTest.assertFields("9 RC  ", pack);
    }
}
