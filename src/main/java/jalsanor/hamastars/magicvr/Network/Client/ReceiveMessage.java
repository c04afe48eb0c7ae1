/*
 * Hands each incoming line to the first message class whose parser accepts it, then updates the
 * shared GlobalData state. Room and leave messages change the player list under its lock and post
 * a room refresh to the UI thread. Object messages are enqueued on the jME application, looked up
 * by identifier in the object list and turned into per-frame updates on the node. Timed changes
 * measure progress in milliseconds of GlobalData.elapsedTime from the frame they start.
 */
package jalsanor.hamastars.magicvr.Network.Client;

import android.content.Intent;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.JMonkeyMain;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.PlayerLeave;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.RoomPlayers;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectWalkWithVector;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * Applies what the server sends to this device: the room's players (RoomPlayers; a full room
 * starts the game), a player who
 * leaves (PlayerLeave), and another player's ObjectState and ObjectWalkWithVector on the running
 * scene (on the scene's thread; without a running scene they are dropped). Other messages are logged.
 */
public class ReceiveMessage implements MessageReceiver {
    /** The walk without end that each object follows now; used on the scene's thread only. */
    private static final Map<ModelNode, RepeatedlyUpdateBasedObject> endlessWalks = new WeakHashMap<ModelNode, RepeatedlyUpdateBasedObject>();

    @Override
    public void receive(String message) {
        // Each parser checks the name in the first field, so at most one matches. The order only
        // sets how many parsers a line goes through.
        RoomPlayers room = RoomPlayers.fromEncodedString(message);
        if (room != null) {
            joinRoom(room);
            return;
        }
        PlayerLeave leave = PlayerLeave.fromEncodedString(message);
        if (leave != null) {
            leaveRoom(leave.getPlayerID());
            return;
        }
        final ObjectState state = ObjectState.fromEncodedString(message);
        if (state != null) {
            onScene(state.getObjectID(), new SceneChange() {
                public void apply(ModelNode node) { changeState(node, state); }
            });
            return;
        }
        final ObjectWalkWithVector walk = ObjectWalkWithVector.fromEncodedString(message);
        if (walk != null) {
            onScene(walk.getObjectID(), new SceneChange() {
                public void apply(ModelNode node) { walk(node, walk); }
            });
            return;
        }
        LogUtility.errorLog("ReceiveMessage", "receive", "unknown message " + message);
    }

    /** Seat i is the project's i-th player: it is connected with its account when taken. */
    private static void joinRoom(RoomPlayers room) {
        List<String> accounts = room.getAccounts();
        synchronized (GlobalData.playerList) {
            for (int i = 0; i < GlobalData.playerList.size(); i++) {
                PlayerObject player = GlobalData.playerList.get(i);
                // Seats past the end of the account list count as free, and accounts beyond the
                // player list are ignored. For example, accounts [a, null] with seat 0 connect
                // player 0 as a, mark player 1 free and make player 0 this device's own.
                String account = i < accounts.size() ? accounts.get(i) : null;
                player.setIsConnected(account != null);
                if (account != null) {
                    player.setAccount(account);
                }
            }
            // Seat -1, sent before this device has joined, leaves selfPlayer and playerID as they
            // are.
            if (room.getSeat() >= 0 && room.getSeat() < GlobalData.playerList.size()) {
                GlobalData.selfPlayer = GlobalData.playerList.get(room.getSeat());
                GlobalData.playerID = GlobalData.selfPlayer.getIdentifier();
            }
            // Checked under the same lock, so the room cannot change between the check and the
            // start.
            startWhenFull();
        }
        refreshRoom();
    }

    /**
     * Once every player of the project has a device in the room, the device that has its seat and
     * is still in the room starts the game: the scene (JMonkeyMain) over the room, once.
     */
    private static void startWhenFull() {
        for (PlayerObject player : GlobalData.playerList) {
            if (!player.getIsConnected()) {
                return;
            }
        }
        // Only a device still in the room state and holding a seat starts the scene.
        if (GlobalData.currentGameState != ConstantValue.GameState.MULTIPLAYER_ROOM || GlobalData.selfPlayer == null) {
            return;
        }
        // The state is switched before the activity is posted, so later full-room messages do not
        // start the game again.
        GlobalData.currentGameState = ConstantValue.GameState.MULTIPLAYER_GAME;
        GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(GlobalSetting.currentActivity, JMonkeyMain.class);
                GlobalSetting.currentActivity.startActivity(intent);
            }
        });
    }

    private static void leaveRoom(String playerID) {
        synchronized (GlobalData.playerList) {
            for (final PlayerObject player : GlobalData.playerList) {
                // Every player with that identifier is marked free. When a scene runs, its node is
                // also removed on the scene thread.
                if (player.getIdentifier().equals(playerID)) {
                    player.setIsConnected(false);
                    if (GlobalData.jmonkeyApp != null) {
                        GlobalData.jmonkeyApp.enqueue(new Runnable() {
                            public void run() { player.getPlayerNode().removeFromParent(); }
                        });
                    }
                }
            }
        }
        refreshRoom();
    }

    private static void refreshRoom() {
        if (GlobalData.multiPlayerRoom != null && GlobalSetting.currentActivity != null) {
            GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again on the UI thread, because the room view may be gone by the
                    // time the posted task runs.
                    if (GlobalData.multiPlayerRoom != null) {
                        GlobalData.multiPlayerRoom.refresh();
                    }
                }
            });
        }
    }

    private interface SceneChange {
        void apply(ModelNode node);
    }

    private static void onScene(final String objectID, final SceneChange change) {
        if (GlobalData.jmonkeyApp == null) {
            return;
        }
        // The lookup runs in the enqueued task, so it sees the object list as it is when the
        // change is applied. Only the first node with the identifier is changed.
        GlobalData.jmonkeyApp.enqueue(new Runnable() {
            public void run() {
                for (ModelNode node : GlobalData.objectList) {
                    if (node.getIdentifier().equals(objectID)) {
                        change.apply(node);
                        return;
                    }
                }
                LogUtility.errorLog("ReceiveMessage", "onScene", "no object " + objectID);
            }
        });
    }

    /** At once when the duration is 0, else evenly over the duration from this frame. */
    private static void changeState(final ModelNode node, final ObjectState state) {
        // A duration of 0 or less applies the new values at once, with t = 1.
        if (state.getDuration() <= 0) {
            setState(node, state, 1, null, null, null, null);
            return;
        }
        // Start values are copied once, so each frame interpolates from where the node was when
        // the message arrived.
        final Vector3f location = node.getLocation().clone();
        final Quaternion rotation = node.getRotation().clone();
        final Vector3f scale = node.getScale().clone();
        final ColorRGBA color = currentColor(node);
        final long start = GlobalData.elapsedTime;
        node.addRepeatedlyUpdateObject(new RepeatedlyUpdateBasedObject() {
            @Override
            public void act() {
                // t is the elapsed share of the duration, from 0 to 1. With a 2 s duration, 500 ms
                // after the start t is 500 / 2000 = 0.25.
                float t = Math.min(1f, (GlobalData.elapsedTime - start) / (state.getDuration() * 1000f));
                setState(node, state, t, location, rotation, scale, color);
                // At t = 1 the final values have just been set, so the update removes itself.
                if (t >= 1f) {
                    node.removeRepeatedlyUpdateObject(this);
                }
            }
        });
    }

    private static void setState(ModelNode node, ObjectState state, float t, Vector3f location, Quaternion rotation, Vector3f scale, ColorRGBA color) {
        if (state.getLocation() != null) {
            // At t = 1 the target is set directly. Otherwise the node gets a point between start
            // and target, interpolated linearly per component.
            node.setLocation(t >= 1 ? state.getLocation() : new Vector3f().interpolateLocal(location, state.getLocation(), t));
        }
        if (state.getRotation() != null) {
            Quaternion q = new Quaternion();
            if (t >= 1) {
                q.set(state.getRotation());
            } else {
                q.slerp(rotation, state.getRotation(), t);
            }
            node.setRotation(q);
        }
        if (state.getScale() != null) {
            node.setScale(t >= 1 ? state.getScale() : new Vector3f().interpolateLocal(scale, state.getScale(), t));
        }
        if (state.getColor() != null) {
            // With no start colour nothing is blended, and the target colour is set only when t
            // reaches 1.
            if (t >= 1 || color == null) {
                if (t >= 1) {
                    node.setObjectColor(state.getColor());
                }
            } else {
                // The blended colour goes into the Diffuse and Ambient of every material of the
                // node.
                ColorRGBA c = new ColorRGBA().interpolateLocal(color, state.getColor(), t);
                for (Material material : node.getMaterialHashMap().values()) {
                    material.setColor("Diffuse", c);
                    material.setColor("Ambient", c);
                }
            }
        }
    }

    private static ColorRGBA currentColor(ModelNode node) {
        for (Material material : node.getMaterialHashMap().values()) {
            // Takes the Diffuse of the first material that has one, copied so that later blending
            // does not change the material's own value.
            if (material.getParam("Diffuse") != null) {
                return ((ColorRGBA) material.getParam("Diffuse").getValue()).clone();
            }
        }
        return null;
    }

    /** Along the direction at the speed, from this frame, for the duration (-1: until replaced). */
    private static void walk(final ModelNode node, final ObjectWalkWithVector walk) {
        // normalize gives a unit vector, so step is the movement per second. Direction (0,0,5) at
        // speed 2 gives (0,0,2), and a 16 ms frame then moves the node 0.032 units.
        final Vector3f step = walk.getDirection().normalize().multLocal(walk.getSpeed());
        final long start = GlobalData.elapsedTime;
        // Any new walk, endless or not, first stops the endless walk the node was following.
        RepeatedlyUpdateBasedObject previous = endlessWalks.remove(node);
        if (previous != null) {
            node.removeRepeatedlyUpdateObject(previous);
        }
        RepeatedlyUpdateBasedObject mover = new RepeatedlyUpdateBasedObject() {
            private long last = start;

            @Override
            public void act() {
                // A finite walk's end is capped at start + duration, so the last frame moves only
                // the remaining time. With 1.5 s, a frame at 1510 ms still counts only 1500 ms in
                // total.
                long end = walk.getDuration() < 0 ? GlobalData.elapsedTime
                        : Math.min(GlobalData.elapsedTime, start + (long) (walk.getDuration() * 1000));
                if (end > last) {
                    node.setLocation(node.getLocation().add(step.mult((end - last) / 1000f)));
                    last = end;
                }
                // Once the capped end reaches start + duration, a finite walk removes itself. An
                // endless walk stays until another walk replaces it.
                if (walk.getDuration() >= 0 && end >= start + (long) (walk.getDuration() * 1000)) {
                    node.removeRepeatedlyUpdateObject(this);
                }
            }
        };
        if (walk.getDuration() < 0) {
            endlessWalks.put(node, mover);
        }
        node.addRepeatedlyUpdateObject(mover);
    }
}
