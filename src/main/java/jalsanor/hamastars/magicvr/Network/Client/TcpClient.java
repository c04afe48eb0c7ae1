package jalsanor.hamastars.magicvr.Network.Client;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * The TCP side of a multiplayer connection: connects on its own thread, then reads the server's
 * messages, one a line (UTF-8), for the receiver, and sends messages the same way. It is connected
 * once the server has answered the connection (with its room) and the UDP side is open; a server
 * that takes the connection but says nothing for 5 s fails it, as one that cannot be reached does.
 */
public class TcpClient {
    private volatile boolean isConnecting = false;
    private volatile boolean isConnected = false;
    private Socket socket = null;
    private Writer writer = null;

    TcpClient(final Client client, final String ip, final int port, final int udpPort, final MessageReceiver receiver) {
        isConnecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader;
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(ip, port), 5000);
                    socket = s;
                    writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                    reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    s.setSoTimeout(5000);
                    String answer = reader.readLine();
                    if (answer == null) {
                        throw new EOFException("closed without an answer");
                    }
                    s.setSoTimeout(0);
                    receiver.receive(answer);
                    client.udpClient = new UdpClient(s.getInetAddress(), udpPort, s.getLocalPort(), receiver);
                    isConnected = true;
                } catch (IOException e) {
                    LogUtility.errorLog("TcpClient", "connect", e.toString());
                    disconnect();
                    GlobalData.isConnectingError = true;
                    isConnecting = false;
                    return;
                }
                isConnecting = false;
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        receiver.receive(line);
                    }
                } catch (IOException e) {
                    if (isConnected) {
                        LogUtility.errorLog("TcpClient", "read", e.toString());
                    }
                }
                isConnected = false;
            }
        }, "TcpClient").start();
    }

    public boolean getIsConnecting() { return isConnecting; }

    public boolean getIsConnected() { return isConnected; }

    public synchronized void send(String message) throws IOException {
        if (writer != null) {
            writer.write(message + "\n");
            writer.flush();
        }
    }

    public void disconnect() {
        isConnected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogUtility.errorLog("TcpClient", "disconnect", e.toString());
        }
    }
}
