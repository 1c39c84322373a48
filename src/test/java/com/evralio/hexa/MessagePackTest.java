package com.evralio.hexa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagePackTest {
    @Test
    public void constructsFromBody() {
        MessagePack pack = new MessagePack("", "", "", "");
        pack.constructMessage("7+RC+01+nome=Ana".toCharArray());
        assertEquals("7 RC 01 nome=Ana", pack.getIdx() + " " + pack.getCmd() + " " + pack.getErro() + " " + pack.getData());

        pack = new MessagePack("", "", "", "");
        pack.constructMessage("8+RE+00".toCharArray());
        assertEquals("8 RE 00 ", pack.getIdx() + " " + pack.getCmd() + " " + pack.getErro() + " " + pack.getData());
    }
}
