/*
 * Builds a vertical form of three text fields, for the server address, the TCP port and the UDP
 * port, and hands their text back through the getters.
 */
package jalsanor.hamastars.magicvr.Network;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The server's address and ports, typed by the user before a multiplayer session.
 */
public class ConnectionView extends LinearLayout {
    private EditText ipText;
    private EditText tcpText;
    private EditText udpText;

    public ConnectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        ipText = field(context, "IP", InputType.TYPE_CLASS_TEXT);
        tcpText = field(context, "TCP Port", InputType.TYPE_CLASS_NUMBER);
        udpText = field(context, "UDP Port", InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Each field is added to the layout as it is made, so the fields appear in call order.
     */
    private EditText field(Context context, String hint, int inputType) {
        EditText text = new EditText(context);
        text.setHint(hint);
        text.setInputType(inputType);
        addView(text);
        return text;
    }

    /**
     * Returns the text as typed, possibly empty. The port fields only limit the keyboard to
     * numbers, so parsing is left to the caller.
     */
    public String getIP() { return ipText.getText().toString(); }

    public String getTCPPort() { return tcpText.getText().toString(); }

    public String getUDPPort() { return udpText.getText().toString(); }
}
