package jalsanor.hamastars.magicvr.Network;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * The multiplayer room: a line for each player of the project who is in the room ("name: account",
 * this device's own marked "(you)"), as the server last told (ReceiveMessage calls refresh).
 */
public class MultiPlayerRoom extends LinearLayout {
    private final Context context;

    public MultiPlayerRoom(Context context, boolean isHost) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        refresh();
    }

    /** Lists the players in the room again. */
    public void refresh() {
        removeAllViews();
        synchronized (GlobalData.playerList) {
            for (PlayerObject player : GlobalData.playerList) {
                if (player.getIsConnected()) {
                    TextView line = new TextView(context);
                    line.setText(player.getName() + ": " + player.getAccount() + (player == GlobalData.selfPlayer ? " (you)" : ""));
                    addView(line);
                }
            }
        }
    }
}
