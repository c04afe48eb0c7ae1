package jalsanor.hamastars.magicvr.Network;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * The multiplayer room: the project's players and whether each has joined. (V2 fills it from the
 * server's messages.)
 */
public class MultiPlayerRoom extends LinearLayout {
    public MultiPlayerRoom(Context context, boolean isHost) {
        super(context);
        setOrientation(VERTICAL);
        for (PlayerObject player : GlobalData.playerList) {
            TextView line = new TextView(context);
            line.setText(player.getIdentifier() + (player.getIsConnected() ? " ✓" : ""));
            addView(line);
        }
    }
}
