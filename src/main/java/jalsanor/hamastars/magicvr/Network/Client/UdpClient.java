package jalsanor.hamastars.magicvr.Network.Client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import jalsanor.hamastars.magicvr.Network.Client.PackageType.MessageCode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * The UDP side of a multiplayer connection: says hello to the server's UDP port with the local port
 * of its TCP connection ("UdpHello;port"), so the server knows whose datagrams come from here, then
 * reads the datagrams the server relays, one message each (UTF-8), for the receiver.
 */
public class UdpClient {
    private final DatagramSocket socket;
    private final InetAddress server;
    private final int port;

    UdpClient(InetAddress server, int port, int tcpLocalPort, final MessageReceiver receiver) throws IOException {
        this.server = server;
        this.port = port;
        socket = new DatagramSocket();
        send(MessageCode.join("UdpHello", String.valueOf(tcpLocalPort)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[65507];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        break;
                    }
                    receiver.receive(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                }
            }
        }, "UdpClient").start();
    }

    public void send(String message) {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, server, port));
        } catch (IOException e) {
            LogUtility.errorLog("UdpClient", "send", e.toString());
        }
    }

    void close() {
        socket.close();
    }
}
