/*
 * Tests Group, Light, Player and line actions on the copied sample project. setUp parses its scene
 * and player files, takes the first player as the local player and initialises JMonkeyMain's
 * SceneApplication with its own 640×480 camera and a desktop asset manager, with no activity. Each
 * action is wrapped in an event and run through ActionEventBased.act; frames(n) then calls
 * simpleUpdate with 0.1 s per frame, so ten frames are one second. The lookups by identifier
 * return null once an object has left the lists, which the remove test relies on.
 */
package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.texture.plugins.AndroidBufferImageLoader;
import com.jme3.bounding.BoundingBox;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Geometry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.PlayerUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.BooleanObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;
import jalsanor.hamastars.magicvr.XmlParser.PlayerXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.XmlReader;

/**
 * The Group, Light, Player and line actions on the sample scene: JMonkeyMain's scene application
 * builds it and runs its frames (called here one by one), the actions go through the dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupLightPlayerActionsTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private JMonkeyMain.SceneApplication app;

    @Before
    public void setUp() throws Exception {
        // Copies the sample with its ShapesTurnAndSunset event; the scene and player files below
        // are read from GlobalData.projectPath.
        SampleProject.copy(folder.newFolder("project"), "ShapesTurnAndSunset");
        // Under Robolectric, every media source reports a length of 2000 ms and no preparation
        // delay, so the scene's sounds can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertTrue(new XmlReader().parseXml(GlobalData.projectPath + "/Scenes.dat", new ScenesXmlParser()));
        assertTrue(new XmlReader().parseXml(GlobalData.projectPath + "/Player.dat", new PlayerXmlParser()));
        // The first parsed player becomes the local player that the Player actions move and turn.
        GlobalData.selfPlayer = GlobalData.playerList.get(0);
        app = new JMonkeyMain.SceneApplication() {
            {
                // The instance initializer supplies the camera that a running context would
                // otherwise create, before simpleInitApp uses it.
                cam = new Camera(640, 480);
            }
        };
        DesktopAssetManager assetManager = new DesktopAssetManager(true);
        // as the harness of the app has it
        assetManager.registerLoader(AndroidBufferImageLoader.class, "png");
        app.setAssetManager(assetManager);
        // Builds the scene's objects, lights, groups and sounds into GlobalData.
        app.simpleInitApp();
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame is 0.1 s.
            app.simpleUpdate(0.1f);
        }
    }

    private static void run(ActionObject... actions) {
        EventsObject event = new EventsObject();
        // The actions are copied into an ArrayList so the event holds a list it can change.
        event.setActionXmlList(new java.util.ArrayList<ActionObject>(java.util.Arrays.asList(actions)));
        ActionEventBased.act(event, null);
    }

    private static ActionObject action(String type, String group, float seconds) {
        ActionObject action = new ActionObject("Event.Action." + type, "", "", "");
        // The group's id goes in the TargetGroupID attribute; an empty string is used for actions
        // that do not act on a group.
        action.setAttribute("TargetGroupID", group);
        // A negative number of seconds, as in the -1 used throughout, leaves the number list
        // empty.
        if (seconds >= 0) {
            NumberObject number = new NumberObject();
            number.setNumberValue(seconds);
            action.addNumber(number);
        }
        return action;
    }

    private static ModelNode object(String id) {
        for (ModelNode node : GlobalData.objectList) {
            if (node.getIdentifier().equals(id)) {
                return node;
            }
        }
        return null;
    }

    private static LightNode light(String id) {
        for (LightNode node : GlobalData.lightList) {
            if (node.getIdentifier().equals(id)) {
                return node;
            }
        }
        return null;
    }

    private static Quaternion yaw(float degrees) {
        return new Quaternion().fromAngles(0, degrees * FastMath.DEG_TO_RAD, 0);
    }

    private static void same(Quaternion expected, Quaternion actual) {
        // Quaternions are compared by the absolute value of their dot product, because q and -q
        // are the same rotation.
        assertTrue(expected + " vs " + actual, FastMath.abs(expected.dot(actual)) > 0.9999f);
    }

    @Test
    public void sampleEventTurnsTheGroupFadesTheSunAndDrawsALine() {
        for (EventsObject event : GlobalData.eventObjList) {
            if (event.getIdentifier().equals("ShapesTurnAndSunset")) {
                ActionEventBased.act(event, null);
            }
        }
        // Half a second in: BlueBall is halfway through its 90° turn, and the Sun's green has
        // faded to about 0.8.
        frames(5);
        same(yaw(45), object("BlueBall").getRotation());
        assertEquals(0.8f, light("Sun").getLight().getColor().g, 0.02f);
        // At 1.1 s the turns are done (RedBox ends 90° past 45°), the Sun has reached its final
        // colour and its behaviour list has emptied.
        frames(6);
        same(yaw(45 + 90), object("RedBox").getRotation());
        same(yaw(90), object("BlueBall").getRotation());
        assertEquals(new ColorRGBA(1, 0.6f, 0.2f, 1), light("Sun").getLight().getColor());
        assertTrue(light("Sun").getRepeatedlyUpdateList().isEmpty());
        Geometry line = (Geometry) GlobalData.normalNode.getChild("ConnectedLine");
        BoundingBox bound = (BoundingBox) line.getModelBound();
        // The line's bounding box runs from (-1.5, 0.5, -5) to (0, 1, -4).
        assertEquals(new Vector3f(-1.5f, 0.5f, -5), bound.getMin(null));
        assertEquals(new Vector3f(0, 1, -4), bound.getMax(null));
    }

    @Test
    public void curveLineRunsThroughItsPointsAndOnePointDrawsNothing() {
        ActionObject curve = action("World.CurveLine", "", -1);
        curve.addObject(new ObjectObject("normalObject", "RedBox"));
        // With RedBox as its only point the curve has nothing to join, so no line is added.
        run(curve);
        assertNull(GlobalData.normalNode.getChild("CurveLine"));
        curve.addLocation(new LocationObject(new Vector3f(0, 3, -4)));
        curve.addLocation(new LocationObject(new Vector3f(1.5f, 0.5f, -4)));
        // Now RedBox at x -1.5, a peak at y 3 and an end at x 1.5: the curve reaches y 3 and spans
        // x from -1.5 to 1.5.
        run(curve);
        Geometry line = (Geometry) GlobalData.normalNode.getChild("CurveLine");
        assertTrue("a smooth curve, not three straight points", line.getMesh().getVertexCount() > 3);
        BoundingBox bound = (BoundingBox) line.getModelBound();
        assertEquals(3, bound.getMax(null).y, 1e-3f);
        assertEquals(-1.5f, bound.getMin(null).x, 1e-4f);
        assertEquals(1.5f, bound.getMax(null).x, 1e-4f);
    }

    @Test
    public void hideAndShowTheGroupsMembers() {
        // Only the Shapes group's members are hidden; Floor is not a member and stays visible.
        run(action("Group.Hide", "Shapes", -1));
        assertFalse(object("RedBox").getIsVisible());
        assertFalse(object("BlueBall").getIsVisible());
        assertTrue(object("Floor").getIsVisible());
        run(action("Group.Show", "Shapes", -1));
        assertTrue(object("RedBox").getIsVisible());
        assertTrue(object("BlueBall").getIsVisible());
    }

    @Test
    public void membersLookAtAPointOverTheDurationOrToADirectionAtOnce() {
        ActionObject lookAt = action("Group.LookAt", "Shapes", 1);
        lookAt.addLocation(new LocationObject(new Vector3f(0, 1, 5)));
        // Over 1.1 s RedBox turns to face the point, along (0, 1, 5) - (-1.5, 0.5, -4) = (1.5,
        // 0.5, 9); BlueBall's direction is (0, 0, 10), so its rotation is the identity.
        run(lookAt);
        frames(11);
        same(new Quaternion().lookAt(new Vector3f(1.5f, 0.5f, 9), Vector3f.UNIT_Y), object("RedBox").getRotation());
        same(Quaternion.IDENTITY, object("BlueBall").getRotation());
        // LookTo takes a direction, has no duration and applies at once: facing +x is a 90° yaw.
        ActionObject lookTo = action("Group.LookTo", "Shapes", -1);
        lookTo.addVector(new VectorObject(new Vector3f(1, 0, 0)));
        run(lookTo);
        same(yaw(90), object("RedBox").getRotation());
        same(yaw(90), object("BlueBall").getRotation());
    }

    @Test
    public void lightsTurnOffAndOnAndTheEnvironmentLightIsTheAmbientOnes() {
        ActionObject off = action("Light.Active", "", -1);
        // The "light" object type addresses the light named Sun; the Ambient light is untouched.
        off.addObject(new ObjectObject("light", "Sun"));
        off.addBoolean(new BooleanObject(false));
        run(off);
        assertFalse(light("Sun").getLight().isEnabled());
        assertTrue(light("Ambient").getLight().isEnabled());
        ActionObject ambientOff = action("Light.Active", "", -1);
        // The "environmentLight" type with no id turns off the Ambient light.
        ambientOff.addObject(new ObjectObject("environmentLight", ""));
        ambientOff.addBoolean(new BooleanObject(false));
        run(ambientOff);
        assertFalse(light("Ambient").getLight().isEnabled());
    }

    @Test
    public void aNewPlayerMoveReplacesTheRunningWalkAndStopMovingHalts() {
        ActionObject far = action("Player.Move", "", 2);
        far.addLocation(new LocationObject(new Vector3f(0, 0.8f, -8)));
        // A 2 s move towards z -8, cut off after 0.5 s.
        run(far);
        frames(5);
        ActionObject near = action("Player.Move", "", 1);
        near.addLocation(new LocationObject(new Vector3f(2, 0.8f, 0)));
        // The new move replaces the running one, so after 1.5 s the player stands at the new
        // target rather than the first.
        run(near);
        frames(15);
        assertTrue(GlobalData.selfPlayer.getLocation().toString(), GlobalData.selfPlayer.getLocation().distance(new Vector3f(2, 0.8f, 0)) < 0.01f);
        ActionObject walk = action("Player.WalkWithVector", "", 1);
        // Inserts the list's first number at its front, so the walk holds two numbers, both 1.
        walk.getNumberList().add(0, walk.getNumberList().get(0));
        walk.addVector(new VectorObject(new Vector3f(0, 0, 1)));
        run(walk);
        // After 0.4 s of walking along +z, StopMoving holds the player where it is.
        frames(4);
        run(action("Player.StopMoving", "", -1));
        Vector3f stopped = GlobalData.selfPlayer.getLocation().clone();
        frames(10);
        assertEquals(stopped, GlobalData.selfPlayer.getLocation());
        // The player has moved part of the way: z lies between 0.2 and 0.8.
        assertTrue(stopped.z > 0.2f && stopped.z < 0.8f);
    }

    @Test
    public void playerTurnsToFaceAnObjectAndTheCameraFollows() {
        ActionObject lookAt = action("Player.LookAt", "", -1);
        lookAt.addObject(new ObjectObject("normalObject", "Pyramid"));
        run(lookAt);
        // One frame lets the camera follow the player's new facing.
        frames(1);
        Vector3f sight = app.getCamera().getDirection();
        Vector3f toPyramid = new Vector3f(1.5f, 0, -4).normalizeLocal();
        // The sight is level (y 0) and points along (1.5, 0, -4) normalized.
        assertEquals(0, sight.y, 1e-4f);
        assertTrue(sight + " vs " + toPyramid, sight.distance(toPyramid) < 1e-4f);
        // the player's right hand is the camera's right (its left turned round)
        Vector3f right = PlayerUtility.getPlayerViewRightDirection(GlobalData.selfPlayer);
        assertTrue(right.toString(), right.distance(app.getCamera().getLeft().negate()) < 1e-4f);
        assertTrue(PlayerUtility.getPlayerViewLeftDirection(GlobalData.selfPlayer).distance(app.getCamera().getLeft()) < 1e-4f);
    }

    @Test
    public void groupRemoveTakesTheMembersOutOfTheWorld() {
        // The members leave objectList and the scene, the group list empties, and Floor stays on
        // normalNode.
        run(action("Group.Remove", "Shapes", -1));
        assertNull(object("RedBox"));
        assertNull(object("BlueBall"));
        assertTrue(GlobalData.groupObjectList.isEmpty());
        assertNull(GlobalData.normalNode.getChild("RedBox"));
        assertTrue(object("Floor").getParent() == GlobalData.normalNode);
    }

    @Test
    public void aGroupLeavingTheHelmetStaysWhereItWas() {
        // A new group holding only Pyramid, entered in the group list by hand.
        GroupNode pair = new GroupNode("Pair", true);
        GlobalData.groupObjectList.put(pair, new java.util.ArrayList<ModelNode>(java.util.Arrays.asList(object("Pyramid"))));
        ActionObject follow = action("Group.FollowHelmet", "Pair", -1);
        follow.addLocation(new LocationObject(new Vector3f(0, 0, -1)));
        follow.setScale(new ScaleObject(Vector3f.UNIT_XYZ));
        follow.setRotate(new RotateObject("absoluteRotate", new Quaternion()));
        // The group is placed with the offset (0, 0, -1), unit scale and no absolute rotation.
        run(follow);
        Vector3f worn = pair.getWorldTranslation().clone();
        // The world position while it is worn.
        assertEquals(0, worn.distance(new Vector3f(0, 0.8f + 0.79463315f, 0.9f)), 1e-6f);
        // On leaving the helmet the group goes back under normalNode and keeps the world position
        // it had.
        run(action("Group.StopFollowHelmet", "Pair", -1));
        assertTrue(pair.getParent() == GlobalData.normalNode);
        assertEquals(worn, pair.getWorldTranslation());
    }

    @Test
    public void membersCircleTheCentreAtTheirSpeed() {
        ActionObject surround = action("Group.Surround", "Shapes", 1);
        surround.setAttribute("RotateDirection", "counterclockwise");
        surround.addLocation(new LocationObject(new Vector3f(0, 0, -4)));
        // Counterclockwise around (0, 0, -4) at speed 1, for 1 s of frames.
        run(surround);
        frames(10);
        Vector3f ball = object("BlueBall").getLocation();
        // BlueBall starts at (0, 1, -5), so its radius is 1; after 1 s it has covered 1 unit of
        // arc, which is 1 radian, and acos(-(z + 4)) gives that angle: 0 at the start, where z =
        // -5.
        assertEquals(1, ball.distance(new Vector3f(0, 1, -4)), 1e-3f);
        assertEquals("one unit of arc on a circle of radius 1", 1, FastMath.acos(-(ball.z + 4)), 1e-2f);
        // RedBox stays on its own radius of 1.5 around the centre at its height.
        assertEquals(1.5f, object("RedBox").getLocation().distance(new Vector3f(0, 0.5f, -4)), 1e-3f);
    }

    @Test
    public void playerEndsTheSpokenVoice() {
        // Starts the Beep sound's media player so that the stop action has something to end.
        GlobalData.soundResourceList.get("Beep").play(false);
        assertTrue(GlobalData.soundResourceList.get("Beep").getMediaPlayer().isPlaying());
        ActionObject stop = action("Player.StopVoiceConversation", "", -1);
        stop.setAttribute("TargetSound", "Beep");
        run(stop);
        assertFalse(GlobalData.soundResourceList.get("Beep").getMediaPlayer().isPlaying());
    }
}
