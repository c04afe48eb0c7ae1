package jalsanor.hamastars.magicvr.Network.Client;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * The TCP side of a multiplayer connection: connects on its own thread and sends text messages,
 * one a line. (The multiplayer game, V2, adds the receiving side.)
 */
public class TcpClient {
    private volatile boolean isConnecting = false;
    private volatile boolean isConnected = false;
    private Socket socket = null;
    private Writer writer = null;

    TcpClient(final String ip, final int port) {
        isConnecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(ip, port), 5000);
                    socket = s;
                    writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                    isConnected = true;
                } catch (IOException e) {
                    LogUtility.errorLog("TcpClient", "connect", e.toString());
                    GlobalData.isConnectingError = true;
                }
                isConnecting = false;
            }
        }).start();
    }

    public boolean getIsConnecting() { return isConnecting; }

    public boolean getIsConnected() { return isConnected; }

    synchronized void send(String message) throws IOException {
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
