/*
 * Starts the server by creating MainActivity before each test, posts bodies to /magic over HTTP
 * and checks the text replies, and for a valid request also checks the UDP packet that arrives.
 */
package com.dalreto.bootservice;

import static org.junit.Assert.assertEquals;

import java.net.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NIOHttpServerTest {
    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).create();
    }

    private static String call(String method, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:5000/magic").openConnection();
        connection.setRequestMethod(method);
        connection.setReadTimeout(9000);
        if (form != null) {
            connection.setDoOutput(true);
            // Bodies without '=' are sent as JSON; form bodies keep the default content type.
            if (!form.contains("=")) connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(form.getBytes());
        }
        return new String(connection.getInputStream().readAllBytes());
    }

    @Test
    public void magicSendsPacketToMac() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket()) {
            receiver.setSoTimeout(5000);
            // Points sends at this receiver's ephemeral port so that the packet is caught here.
            MagicBoot.PORT_MAGIC_DEFAULT = receiver.getLocalPort();
            assertEquals("ok", call("POST", "a=magic&mac=01:23:45:67:89:AB&ip=127.0.0.1"));
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            receiver.receive(packet);
            assertEquals(102, packet.getLength());
            byte[] mac = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB};
            for (int i = 0; i < 102; i++) {
                // 0xFF reads back as the signed byte -1; after that, byte i is MAC byte i%6, so
                // i=7 gives 0x23.
                assertEquals(i < 6 ? -1 : mac[i % 6], packet.getData()[i]);
            }
        }
    }

    @Test
    public void otherRequestsAnswerTheirCodes() throws Exception {
        // A three-octet MAC fails the pattern; each call checks the code the server replies with.
        assertEquals("-3", call("POST", "a=magic&mac=01:23:45&ip=127.0.0.1"));
        assertEquals("noa", call("POST", "mac=01"));
        assertEquals("0", call("POST", "a=other"));
        assertEquals("-1", call("GET", null));
        assertEquals("-2", call("OPTIONS", null));
        // A JSON body gets the same -1 as a GET.
        assertEquals("-1", call("POST", "{}"));
    }
}
