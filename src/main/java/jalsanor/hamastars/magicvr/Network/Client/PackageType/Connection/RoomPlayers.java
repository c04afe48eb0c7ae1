package jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Network.Client.PackageType.MessageCode;

/**
 * The server's answer to a connection (before the join, seat -1) and to a join, and its news
 * whenever the room changes: the room's seats in join
 * order, each the account of the device in it or null when free, and which seat is the receiver's
 * own (-1 when it has none): "RoomPlayers;seat;Y;account;N;;...". Seat i is the project's i-th player.
 */
public class RoomPlayers {
    public static final String NAME = "RoomPlayers";
    private int seat;
    private List<String> accounts;

    public RoomPlayers(int seat, List<String> accounts) {
        this.seat = seat;
        this.accounts = accounts;
    }

    public String toEncodedString() {
        List<String> fields = new ArrayList<String>();
        fields.add(NAME);
        fields.add(String.valueOf(seat));
        for (String account : accounts) {
            fields.add(account == null ? "N" : "Y");
            fields.add(account == null ? "" : account);
        }
        return MessageCode.join(fields.toArray(new String[0]));
    }

    /** The message in line, or null when line is not a well-formed RoomPlayers. */
    public static RoomPlayers fromEncodedString(String line) {
        String[] f = MessageCode.read(line, NAME, 2);
        if (f == null || f.length % 2 != 0) {
            return null;
        }
        try {
            List<String> accounts = new ArrayList<String>();
            for (int i = 2; i < f.length; i += 2) {
                accounts.add("Y".equals(f[i]) ? f[i + 1] : null);
            }
            return new RoomPlayers(Integer.parseInt(f[1]), accounts);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getSeat() { return seat; }

    public List<String> getAccounts() { return accounts; }
}
