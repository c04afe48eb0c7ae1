/*
 * Robolectric tests of multiplayer joining: a GameServer on free ports, MainActivity's connection
 * dialog filled in through join, and checks on the room list and the global player state. A second
 * Client acts as the peer and pushes every line it receives into peerGot, which peerWaitFor
 * drains. Other tests check the dialog's error alerts, a server launched as its own process, and
 * that network messages read back to what was encoded. setUp copies the VRSample2 assets and
 * clears GlobalData.client and multiPlayerRoom, so no test starts with a connection or room left
 * from an earlier one.
 */
package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import jalsanor.hamastars.magicvr.Event.Action.Object.ActionMove;
import jalsanor.hamastars.magicvr.Network.Client.Client;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.PlayerLeave;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.RoomPlayers;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectWalkWithVector;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.MessageCode;
import jalsanor.hamastars.magicvr.Network.Client.ReceiveMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.stubserver.GameServer;

/** Two players of VRSample2 meet in the room through the GameServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private Client peer;
    /**
     * Filled from the peer client's receive callback and drained by peerWaitFor on the test
     * thread.
     */
    private final BlockingQueue<String> peerGot = new LinkedBlockingQueue<String>();
    private ActivityController<JMonkeyMain> scene;

    @Before
    public void setUp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the package's manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Robolectric's media shadow reports every data source as 200 ms long with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        File project = folder.newFolder("project");
        // Copies five project files, creating the Sounds and Models folders first.
        for (String name : new String[]{"Index.dat", "Scenes.dat", "Player.dat", "Sounds/beep.wav", "Models/Pyramid.obj"}) {
            File file = new File(project, name);
            file.getParentFile().mkdirs();
            try (InputStream in = app.getAssets().open("VRSample2/" + name)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The app reads the project from this path.
        GlobalData.projectPath = project.getPath();
        GlobalData.client = null;
        GlobalData.multiPlayerRoom = null;
        // Passed 0 for both ports; the real ports are read back later through getTcpPort and
        // getUdpPort.
        server = new GameServer(0, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Only the first test sets scene, so it may be null here.
        if (scene != null) {
            scene.pause().stop().destroy();
        }
        if (peer != null) {
            peer.disconnect();
        }
        if (GlobalData.client != null) {
            GlobalData.client.disconnect();
        }
        // The server closes last, after both clients have disconnected.
        server.close();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Runs the main looper's pending messages without moving its clock, then sleeps 20 ms, for
        // up to 3000 rounds.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Starts MainActivity and answers its connection dialog. */
    private MainActivity join(String ip, String tcp, String udp) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is taken to be the connection dialog, whose first three children are
        // the IP, TCP and UDP fields in that order.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup view = (android.view.ViewGroup) shadowOf(dialog).getView();
        ((EditText) view.getChildAt(0)).setText(ip);
        ((EditText) view.getChildAt(1)).setText(tcp);
        ((EditText) view.getChildAt(2)).setText(udp);
        // Pressing the positive button submits the three values.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String alert() throws Exception {
        // Waits until an alert with a non-empty message is showing.
        waitFor("an alert shows", () -> shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() != null
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().length() > 0);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static String roomLines() {
        StringBuilder text = new StringBuilder();
        // The room layout holds one TextView per player row.
        for (int i = 0; i < GlobalData.multiPlayerRoom.getChildCount(); i++) {
            text.append(((TextView) GlobalData.multiPlayerRoom.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    private String peerWaitFor(String name) throws Exception {
        // Each poll waits up to a minute. Lines that don't match are dropped, so a later wait
        // cannot see them.
        for (String line; (line = peerGot.poll(1, TimeUnit.MINUTES)) != null; ) {
            if (line.startsWith(name + ";")) {
                return line;
            }
        }
        throw new AssertionError("the peer gets " + name);
    }

    @Test
    public void twoPlayersJoinMoveAndLeave() throws Exception {
        MainActivity main = join("127.0.0.1", "" + server.getTcpPort(), "" + server.getUdpPort());
        // One row means only this device is in the room.
        waitFor("the room shows", () -> GlobalData.multiPlayerRoom != null && GlobalData.multiPlayerRoom.getChildCount() == 1);
        // The first device to join becomes Player1.
        assertEquals("Player1", GlobalData.playerID);

        peer = new Client("127.0.0.1", server.getTcpPort(), server.getUdpPort(), peerGot::add);
        waitFor("the peer connects", () -> peer.tcpClient.getIsConnected());
        // The peer joins under the account name bob.
        peer.tcpClient.send(MessageCode.join("ConfirmPlayerAccount", "", "bob", "N"));
        // The "RoomPlayers;1" prefix selects the message for seat 1. Its account list has this
        // device first and bob second.
        RoomPlayers peerRoom = RoomPlayers.fromEncodedString(peerWaitFor("RoomPlayers;1"));
        assertEquals(2, peerRoom.getAccounts().size());
        assertEquals("bob", peerRoom.getAccounts().get(1));
        waitFor("the room lists both", () -> GlobalData.multiPlayerRoom.getChildCount() == 2);
        // Player 1's row is followed by an empty account name.
        assertTrue(roomLines(), roomLines().contains("Player 1: ") && roomLines().contains("Player 2: bob\n"));

        // The full room starts the game. One process holds one scene: the running one is player 2's
        // (the peer's lines go to its ReceiveMessage), player 1's RedBox a node of its own.
        waitFor("the scene starts", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ConstantValue.GameState.MULTIPLAYER_GAME, GlobalData.currentGameState);
        scene = Robolectric.buildActivity(JMonkeyMain.class, shadowOf(main).getNextStartedActivity()).setup();
        // Waits until more than 100 of elapsed time has passed, so the scene is updating.
        waitFor("the scene runs", () -> GlobalData.jmonkeyApp != null && GlobalData.elapsedTime > 100);
        ActionObject move = new ActionObject("Event.Action.Object.Move", "", "", "");
        move.addObject(new ObjectObject("triggeredObject", ""));
        move.addLocation(new LocationObject(new Vector3f(3, 1, -2)));
        // Moving a freshly built RedBox node makes an ObjectState go out through the server. The
        // peer's copy of that line is fed to ReceiveMessage, which applies it to the running
        // scene.
        ActionMove.act(move, new ModelNode("RedBox", "Box"));
        new ReceiveMessage().receive(peerWaitFor("ObjectState"));
        // The position is read on the scene thread. Any exception counts as not yet there and
        // keeps the polling going.
        waitFor("player 1's move stands on player 2's scene", () -> {
            try {
                return new Vector3f(3, 1, -2).equals(GlobalData.jmonkeyApp.enqueue(() -> {
                    for (ModelNode node : GlobalData.objectList) {
                        if (node.getIdentifier().equals("RedBox")) {
                            return node.getWorldTranslation().clone();
                        }
                    }
                    return null;
                }).get());
            } catch (Exception e) {
                return false;
            }
        });

        peer.tcpClient.send(MessageCode.join("PlayerLeave", "Player2"));
        waitFor("the room drops Player 2", () -> GlobalData.multiPlayerRoom.getChildCount() == 1);
        // Player 2 stays in playerList at index 1 but is marked disconnected.
        assertFalse(GlobalData.playerList.get(1).getIsConnected());

        // The peer rejoins with the same account.
        peer.tcpClient.send(MessageCode.join("ConfirmPlayerAccount", "", "bob", "N"));
        peerWaitFor("RoomPlayers");
        waitFor("the room lists both again", () -> GlobalData.multiPlayerRoom.getChildCount() == 2);
        // null means no second scene start followed the room filling again.
        assertNull("the game starts once", shadowOf(main).getNextStartedActivity());
        // Backing out sends a PlayerLeave for Player1 and finishes the activity.
        main.onBackPressed();
        assertEquals("Player1", PlayerLeave.fromEncodedString(peerWaitFor("PlayerLeave")).getPlayerID());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDeviceJoinsTheServerStartedAsTheReadmeSays() throws Exception {
        // Runs GameServer's main in a separate JVM from target/classes, with both port arguments
        // 0.
        Process started = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes",
                "jalsanor.hamastars.stubserver.GameServer", "0", "0").start();
        try {
            // The first line the process prints is searched for its TCP and UDP ports.
            Matcher ports = Pattern.compile("TCP (\\d+), UDP (\\d+)").matcher(new BufferedReader(new InputStreamReader(started.getInputStream())).readLine());
            assertTrue(ports.find());
            join("127.0.0.1", ports.group(1), ports.group(2));
            waitFor("the room shows", () -> GlobalData.multiPlayerRoom != null && GlobalData.multiPlayerRoom.getChildCount() == 1);
        } finally {
            // The process is destroyed even if the join fails.
            started.destroy();
        }
    }

    @Test
    public void emptyAddressGetsItsMessage() throws Exception {
        join("", "" + server.getTcpPort(), "" + server.getUdpPort());
        // An empty IP must produce exactly this alert text.
        assertEquals("IP 格式錯誤", alert());
    }

    @Test
    public void portNotANumberGetsItsMessage() throws Exception {
        join("127.0.0.1", "tcp", "" + server.getUdpPort());
        // A TCP port that is not a number must produce exactly this alert text.
        assertEquals("Port 格式錯誤", alert());
    }

    @Test
    public void silentServerEndsInAlert() throws Exception {
        // The socket listens but never reads or writes, so the client's join gets no reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            join("127.0.0.1", "" + silent.getLocalPort(), "" + server.getUdpPort());
            assertEquals("無法連線到伺服器", alert());
            // No room view may be created when the connection fails.
            assertNull(GlobalData.multiPlayerRoom);
        }
    }

    @Test
    public void messagesReadBack() {
        // The player id contains a semicolon, so the round trips below check that the separator
        // survives encoding.
        GlobalData.playerID = "P;1";
        // The object id holds a backslash, the scale is null and the colour has alpha 0.5; each
        // must read back unchanged.
        ObjectState state = ObjectState.fromEncodedString(new ObjectState(new ModelNode("Box\\A", "Box"), 1.5f, new Vector3f(1, 2, 3),
                new Quaternion(0, 0.5f, 0, 0.5f), null, new ColorRGBA(1, 0, 0, 0.5f), false).toEncodedString());
        assertEquals("P;1", state.getPlayerID());
        assertEquals("Box\\A", state.getObjectID());
        assertEquals(1.5f, state.getDuration(), 0);
        assertEquals(new Vector3f(1, 2, 3), state.getLocation());
        assertEquals(new Quaternion(0, 0.5f, 0, 0.5f), state.getRotation());
        assertNull(state.getScale());
        assertEquals(new ColorRGBA(1, 0, 0, 0.5f), state.getColor());
        assertFalse(state.getFlag());
        ObjectWalkWithVector walk = ObjectWalkWithVector.fromEncodedString(
                new ObjectWalkWithVector(new ModelNode("Ball", "Sphere"), -1, Vector3f.UNIT_X, 2, 1234).toEncodedString());
        assertEquals("Ball", walk.getObjectID());
        assertEquals(-1, walk.getDuration(), 0);
        assertEquals(Vector3f.UNIT_X, walk.getDirection());
        assertEquals(2, walk.getSpeed(), 0);
        assertEquals(1234, walk.getStartTime());
        assertEquals("P;1", PlayerLeave.fromEncodedString(new PlayerLeave().toEncodedString()).getPlayerID());
        // A semicolon, a null and an empty string in the account list must all survive the round
        // trip.
        RoomPlayers room = RoomPlayers.fromEncodedString(new RoomPlayers(0, Arrays.asList("a;b", null, "")).toEncodedString());
        assertEquals(0, room.getSeat());
        assertEquals(Arrays.asList("a;b", null, ""), room.getAccounts());
        // A field that is not a number makes decoding return null.
        assertNull(ObjectState.fromEncodedString("ObjectState;P;Box;x;;;;;N"));
        // A line of another message type makes decoding return null.
        assertNull(ObjectWalkWithVector.fromEncodedString("PlayerLeave;P"));
        // Clears the static player id set above so later tests don't inherit it.
        GlobalData.playerID = null;
    }
}
