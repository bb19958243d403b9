/*
 * Builds a Wake-on-LAN magic packet and sends it by UDP to the given address, returning false on
 * bad input or on any send failure.
 */
package com.dalreto.bootservice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MagicBoot {
    /**
     * Not final: each send reads it, so a caller such as the test can redirect the port.
     */
    public static int PORT_MAGIC_DEFAULT = 9;

    public static boolean SendMagic(String mac, String ip) {
        if (mac == null || ip == null || ip.isEmpty() || !mac.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")) {
            return false;
        }
        byte[] packet = new byte[102];
        for (int i = 0; i < packet.length; i++) {
            // Six 0xFF bytes come first, then the MAC bytes repeat; for i=8, i%6=2 gives
            // substring(6,8), the third octet.
            packet[i] = (byte) (i < 6 ? 0xFF : Integer.parseInt(mac.substring(i % 6 * 3, i % 6 * 3 + 2), 16));
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), PORT_MAGIC_DEFAULT));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
