/*
 * Tests the event engine two ways. Most tests drive frames by hand through frame(), which advances
 * GlobalData's clock and then runs each object waiting for updates, the repeated triggers and the
 * scene timer, in that order. The last two start the full player through Robolectric and read the
 * running scene through the application's queue. GlobalData, the singletons and the scene timer
 * are static and shared by every test, so setUp resets them and re-reads the sample's events
 * before each test; without this, one test would see another's objects, events and clock.
 */
package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.app.LegacyApplication;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalsanor.hamastars.magicvr.Event.Action.Object.ActionChangeColor;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionMove;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionRotate;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionScale;
import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Action.Storyboard.ActionChange;
import jalsanor.hamastars.magicvr.Event.Action.Storyboard.ActionReset;
import jalsanor.hamastars.magicvr.Event.Action.UI.SceneTimer;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Singleton;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.BooleanObject;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;

/**
 * The sample scene's events as the scenes parser reads them, the Object actions they hold
 * run frame by frame, and the event engine: the start, time, timer and collision triggers, the
 * dispatcher, waits and sequences, and the scene's start and reset in the running player.
 */
@RunWith(RobolectricTestRunner.class)
public class EventEngineTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards; startSample copies the sample
     * project into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * RedBox as setUp makes it: red, at (-1.5, 0.5, -4), and in objectList so that actions aimed
     * at it find it.
     */
    private ModelNode box;
    /**
     * Set only by startSample, so tearDown skips it in the hand-driven tests.
     */
    private ActivityController<JMonkeyMain> scene;

    @After
    public void tearDown() {
        if (scene != null) {
            // Runs the activity's lifecycle down in order so its scene stops before the next test
            // starts.
            scene.pause().stop().destroy();
        }
        // Cleared so that the next test's dispatcher and redBoxAfter do not reach the old, stopped
        // application.
        GlobalData.jmonkeyApp = null;
    }

    /** Copies the sample project with its Start event to GlobalData.projectPath and plays it as MainActivity does. */
    private void startSample() throws Exception {
        SampleProject.copy(folder.newFolder("project"), "Start");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted to the main looper, which is what starts the next
        // activity; that activity's intent is then used to build JMonkeyMain.
        shadowOf(Looper.getMainLooper()).idle();
        scene = Robolectric.buildActivity(JMonkeyMain.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The clock and RedBox's height, scale and green, read on the scene's thread. */
    private static float[] redBox() {
        // The caller runs this on the scene thread, so the node's state is not read halfway
        // through a frame.
        ModelNode node = (ModelNode) GlobalData.normalNode.getChild("RedBox");
        Material material = node.getMaterialHashMap().keySet().iterator().next().getMaterial();
        // Index 0 is the clock in ms, 1 is y, 2 is the x scale and 3 is the diffuse green.
        return new float[]{GlobalData.elapsedTime, node.getLocation().y, node.getScale().x,
                ((ColorRGBA) material.getParam("Diffuse").getValue()).g};
    }

    /** The clock and RedBox's height, scale and green, read between two frames once the clock passes ms (a minute at most). */
    private static float[] redBoxAfter(long ms) throws Exception {
        // 3000 tries with 20 ms sleeps give about a minute, plus the time each queued read takes.
        for (int i = 0; i < 3000; i++) {
            // jmonkeyApp stays null until the scene has started; enqueue(...).get() blocks until
            // the scene thread has run redBox.
            float[] read = GlobalData.jmonkeyApp == null ? null : GlobalData.jmonkeyApp.enqueue(EventEngineTest::redBox).get();
            // Compares the clock, in ms, against the requested time; redBoxAfter(0) therefore
            // returns the first reading it gets.
            if (read != null && read[0] >= ms) {
                return read;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the clock reaches " + ms + " ms");
    }

    @Before
    public void setUp() throws Exception {
        // A fresh asset manager for each test; the hand-driven tests have no application to supply
        // one.
        GlobalData.assetManager = new DesktopAssetManager(true);
        GlobalData.jmonkeyApp = null;
        // Both clocks start at 0 so that frame() counts each test's time from zero.
        GlobalData.elapsedTime = 0;
        GlobalData.previousElapsedTime = 0;
        GlobalData.objectList.clear();
        GlobalData.requireUpdateObjectList.clear();
        Singleton.reset();
        SceneTimer.clear();
        // Parses the bundled sample's scene file, which fills GlobalData.eventObjList and the
        // sequence groups that the tests read.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("VRSample/Scenes.dat")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new ScenesXmlParser());
        }
        box = Model.createModel("Box", "", "RedBox", new Vector3f(-1.5f, 0.5f, -4), null);
        box.setObjectColor(ColorRGBA.Red);
        GlobalData.objectList.add(box);
    }

    /**
     * Returns the first event with that identifier, or null when none has it.
     */
    private static EventsObject event(String id) {
        for (EventsObject event : GlobalData.eventObjList) {
            if (event.getIdentifier().equals(id)) {
                return event;
            }
        }
        return null;
    }

    /** Runs a transform action by its type string. */
    private static void run(ActionObject action, ModelNode triggered) {
        // Only the four Object transforms are handled; any other type fails the test and names the
        // type.
        switch (action.getType()) {
            case "Event.Action.Object.Move": ActionMove.act(action, triggered); break;
            case "Event.Action.Object.Rotate": ActionRotate.act(action, triggered); break;
            case "Event.Action.Object.Scale": ActionScale.act(action, triggered); break;
            case "Event.Action.Object.ChangeColor": ActionChangeColor.act(action, triggered); break;
            default: throw new AssertionError(action.getType());
        }
    }

    /** One frame of ms milliseconds, as JMonkeyMain's loop runs it. */
    private static void frame(long ms) {
        // The previous time must be saved before the clock moves, because the time triggers work
        // from both values.
        GlobalData.previousElapsedTime = GlobalData.elapsedTime;
        GlobalData.elapsedTime += ms;
        // tpf is in seconds, so a 100 ms frame passes 0.1.
        GlobalData.tpf = ms / 1000f;
        // Iterates over a copy, so updates that add to or remove from requireUpdateObjectList do
        // not disturb the loop.
        for (ModelNode node : new ArrayList<ModelNode>(GlobalData.requireUpdateObjectList)) {
            node.update(GlobalData.tpf);
        }
        TriggerEventBased.checkRepeatedlyTrigger();
        SceneTimer.update();
    }

    private ColorRGBA diffuse() {
        // Takes the diffuse colour from the material of the first key in the box's material map.
        Material material = box.getMaterialHashMap().keySet().iterator().next().getMaterial();
        return (ColorRGBA) material.getParam("Diffuse").getValue();
    }

    private static void near(float expected, float actual) {
        // All approximate checks use a tolerance of 0.01.
        assertEquals(expected, actual, 0.01f);
    }

    @Test
    public void parserReadsTheSampleEvents() {
        EventsObject start = event("Start");
        // Start fires on entering the storyboard and holds six actions; the fifth (index 4) is a
        // wait with the number 2.
        assertEquals("Event.Trigger.Storyboard.Enter", start.getTriggerEventXmlList().get(0).getType());
        assertEquals(6, start.getActionXmlList().size());
        assertEquals("Event.Action.World.Wait", start.getActionXmlList().get(4).getType());
        assertEquals(2f, start.getActionXmlList().get(4).getNumberList().get(0).getNumberValue(), 0);
        EventsObject timer = event("After3Seconds");
        // The time trigger keeps its value as the string "3", and its first action keeps its
        // colour as a comma-separated string.
        assertEquals("Event.Trigger.World.TimeElapsed", timer.getTriggerEventXmlList().get(0).getType());
        assertEquals("3", timer.getTriggerEventXmlList().get(0).getValue());
        assertEquals("1,0.5,0,1", timer.getActionXmlList().get(0).getColor());
        EventsObject drops = event("BallDrops");
        // BallDrops is linked to BallGrows as its next event under BallSequence, and only the
        // first event of the sequence starts active.
        assertEquals(event("BallGrows"), drops.getNextEvent());
        assertEquals(event("BallSequence"), drops.getParentEvent());
        assertEquals("Y", drops.getIsActive());
        assertEquals("N", event("BallGrows").getIsActive());
        assertEquals(2, GlobalData.sequenceGroupEventList.get(event("BallSequence")).size());
    }

    @Test
    public void startEventMovesTurnsScalesAndRecoloursOverItsDuration() {
        Quaternion before = box.getRotation().clone();
        // The first four actions of Start are the move, turn, scale and recolour, each run with no
        // triggering object.
        for (ActionObject action : event("Start").getActionXmlList().subList(0, 4)) {
            run(action, null);
        }
        assertEquals("nothing changes before the first frame", new Vector3f(-1.5f, 0.5f, -4), box.getLocation());
        // Ten 100 ms frames are 1 s, half of the 2 s: y goes 0.5 to 1.0 of the way to 1.5, the
        // scale goes 1 to 1.25 of 1.5, and green goes 0 to 0.5.
        for (int i = 0; i < 10; i++) {
            frame(100);
        }
        near(1.0f, box.getLocation().y);
        near(1.25f, box.getScale().x);
        near(1.0f, diffuse().r);
        near(0.5f, diffuse().g);
        for (int i = 0; i < 10; i++) {
            frame(100);
        }
        assertTrue(box.getLocation().distance(new Vector3f(-1.5f, 1.5f, -4)) < 0.001f);
        near(1.5f, box.getScale().y);
        // Quaternions are compared by the absolute value of their dot product, because q and -q
        // are the same rotation.
        Quaternion turned = before.mult(new Quaternion().fromAngles(0, 90 * FastMath.DEG_TO_RAD, 0));
        assertTrue(turned + " vs " + box.getRotation(), FastMath.abs(turned.dot(box.getRotation())) > 0.9999f);
        near(1f, diffuse().r);
        near(1f, diffuse().g);
        near(0f, diffuse().b);
        // Two frames past the end, so each behaviour can see that its time is up and remove
        // itself.
        frame(100);
        frame(100);
        assertTrue("the behaviours end with their durations", box.getRepeatedlyUpdateList().isEmpty());
        assertTrue(box.getLocation().distance(new Vector3f(-1.5f, 1.5f, -4)) < 0.001f);
    }

    @Test
    public void frameThatPassesTheEndStillLandsOnTheTarget() {
        for (ActionObject action : event("Start").getActionXmlList().subList(0, 4)) {
            run(action, null);
        }
        // Nine 300 ms frames give 2700 ms, passing the 2 s end within a single frame; the values
        // must land on the targets, not beyond them.
        for (int i = 0; i < 9; i++) {
            frame(300);
        }
        assertTrue(box.getLocation().distance(new Vector3f(-1.5f, 1.5f, -4)) < 0.001f);
        near(1.5f, box.getScale().z);
        near(1f, diffuse().g);
        assertTrue(box.getRepeatedlyUpdateList().isEmpty());
    }

    /** A scene object of the sample, made as JMonkeyMain makes it and put in the scene. */
    private static ModelNode object(String type, String id, Vector3f location, Vector3f scale) {
        // The node is attached to a throwaway parent so it has one, as objects in a scene do, and
        // is added to objectList so that actions find it by id.
        ModelNode node = Model.createModel(type, "", id, location, null);
        node.setScale(scale);
        node.setObjectColor(ColorRGBA.White);
        new com.jme3.scene.Node("normalNode").attachChild(node);
        GlobalData.objectList.add(node);
        return node;
    }

    private static ActionObject action(String type, String value, Float seconds) {
        // The type gets the "Event.Action." prefix; a null number of seconds leaves the number
        // list empty.
        ActionObject action = new ActionObject("Event.Action." + type, value, "", "");
        if (seconds != null) {
            NumberObject number = new NumberObject();
            number.setNumberValue(seconds);
            action.addNumber(number);
        }
        return action;
    }

    /** Doubles the object's size at once: each run of its event shows. */
    private static ActionObject doubleSize(String id) {
        // A duration of 0 makes the scaling apply within a frame, and a factor of 2 makes each
        // firing visible: 8 becomes 16, then 32.
        ActionObject scale = action("Object.Scale", "", 0f);
        scale.addObject(new ObjectObject("normalObject", id));
        scale.setScale(new ScaleObject(new Vector3f(2, 2, 2)));
        return scale;
    }

    /** An event of these actions, run through the dispatcher. */
    private static EventsObject run(ActionObject... actions) {
        // The event is active ("Y") and is dispatched with no triggering object.
        EventsObject event = new EventsObject("Test", "Basic", "Y");
        event.getActionXmlList().addAll(java.util.Arrays.asList(actions));
        ActionEventBased.act(event, null);
        return event;
    }

    @Test
    public void timerFiresItsEventAfterItsTime() {
        ModelNode pyramid = object("Box", "Pyramid", new Vector3f(1.5f, 0, -4), Vector3f.UNIT_XYZ);
        // CountdownStart starts the sample's Countdown timer; the pyramid must carry the id that
        // CountdownDone targets.
        ActionEventBased.act(event("CountdownStart"), null);
        // Nineteen frames give 1.9 s, just short of the 2 s timer; the twentieth frame reaches it.
        for (int i = 0; i < 19; i++) {
            frame(100);
        }
        assertTrue("not before its 2 s", pyramid.getNewRepeatedlyUpdateList().isEmpty());
        frame(100);
        assertEquals("CountdownDone turns the pyramid", 1, pyramid.getNewRepeatedlyUpdateList().size());
    }

    @Test
    public void collisionFiresItsEventOnceWhenTheContactBegins() {
        ModelNode ball = object("Sphere", "BlueBall", new Vector3f(0, 1, -5), new Vector3f(0.8f, 0.8f, 0.8f));
        ModelNode floor = object("Box", "Floor", new Vector3f(0, -0.05f, -4), new Vector3f(8, 0.1f, 8));
        event("BallTouchesFloor").getActionXmlList().add(doubleSize("Floor"));
        // Sorts the events' triggers so that the per-frame check also tests this collision.
        TriggerEventBased.classifyTrigger();
        frame(100);
        near(8, floor.getScale().x);
        // With the ball lowered from y 1 to 0.3, the ball and the floor meet, so the contact
        // begins on the next frame.
        ball.setLocation(new Vector3f(0, 0.3f, -5));
        frame(100);
        assertEquals("BallTouchesFloor recolours the floor", 1, floor.getNewRepeatedlyUpdateList().size());
        // The queued scaling runs on this frame, but the contact is still going on, so it does not
        // fire again: the scale stays at 16.
        frame(100);
        near(16, floor.getScale().x);
        // Hiding the ball for a frame ends the contact; showing it again begins a new contact,
        // which fires once more, giving 32.
        ball.setIsVisible(false);
        frame(100);
        ball.setIsVisible(true);
        frame(100);
        near(32, floor.getScale().x);
    }

    @Test
    public void waitHoldsTheRestAndThenTheEventFinishesSoItsSequenceGoesOn() throws Exception {
        ModelNode ball = object("Sphere", "BlueBall", new Vector3f(0, 1, -5), new Vector3f(0.8f, 0.8f, 0.8f));
        // Shortens the wait (BallDrops' second action) to 1 s.
        event("BallDrops").getActionXmlList().get(1).getNumberList().get(0).setNumberValue(1f);
        // the rest comes back through the scene's queue after the wait, run here between frames
        LegacyApplication queue = new LegacyApplication() {
            {
                // With speed 0, LegacyApplication.update() runs only the queued tasks and skips
                // the rest of a frame, so no timer or renderer is needed.
                speed = 0;
            }
        };
        GlobalData.jmonkeyApp = queue;
        ActionEventBased.act(event("BallDrops"), null);
        // After 1.1 s the ball has dropped to y 0.3, but the actions after the wait are still in
        // the queue, so BallGrows has not been turned on.
        for (int i = 0; i < 11; i++) {
            frame(100);
        }
        near(0.3f, ball.getLocation().y);
        assertEquals("N", event("BallGrows").getIsActive());
        // Polls for up to about a minute, running the queue each time, until the rest of BallDrops
        // has run to its end and the sequence has moved on.
        for (int i = 0; i < 3000 && "N".equals(event("BallGrows").getIsActive()); i++) {
            Thread.sleep(20);
            queue.update();
        }
        // A further 1.1 s for the actions after the wait, which bring the ball back to y 1.
        for (int i = 0; i < 11; i++) {
            frame(100);
        }
        near(1f, ball.getLocation().y);
        assertEquals("N", event("BallDrops").getIsActive());
        assertEquals("Y", event("BallGrows").getIsActive());
    }

    @Test
    public void missingTargetIsSkippedAndTheEventGoesOnAndFinishes() {
        ActionObject scale = action("Object.Scale", "", 1f);
        // No object has the id "Nobody", so this action has no target.
        scale.addObject(new ObjectObject("normalObject", "Nobody"));
        scale.setScale(new ScaleObject(new Vector3f(2, 2, 2)));
        EventsObject event = new EventsObject("Missing", "Basic", "Y");
        EventsObject next = new EventsObject("Next", "Basic", "N");
        event.setNextEvent(next);
        event.getActionXmlList().add(scale);
        event.getActionXmlList().add(action("Unknown.Kind", "", null));
        // Start's move on RedBox comes after the unmatched target and the unknown action type; it
        // shows that the dispatcher carried on past both.
        event.getActionXmlList().add(event("Start").getActionXmlList().get(0));
        ActionEventBased.act(event, null);
        assertEquals("the move after them runs", 1, box.getNewRepeatedlyUpdateList().size());
        // The event ends inactive and hands over to its next event, as the end of a sequence step
        // does.
        assertEquals("N", event.getIsActive());
        assertEquals("Y", next.getIsActive());
    }

    @Test
    public void triggersRunActiveEventsWhoseValueMatches() {
        ModelNode pyramid = object("Box", "Pyramid", new Vector3f(1.5f, 0, -4), Vector3f.UNIT_XYZ);
        // A value of "Other" matches no timer name, so nothing runs.
        TriggerEventBased.checkTriggerWithString("Event.Trigger.UI.TimerFinish", "Other");
        event("CountdownDone").setIsActive("N");
        // An inactive event does not run even when its value matches.
        TriggerEventBased.checkTriggerWithString("Event.Trigger.UI.TimerFinish", "Countdown");
        assertTrue(pyramid.getNewRepeatedlyUpdateList().isEmpty());
        event("CountdownDone").setIsActive("Y");
        TriggerEventBased.checkTriggerWithString("Event.Trigger.UI.TimerFinish", "Countdown");
        assertEquals(1, pyramid.getNewRepeatedlyUpdateList().size());
    }

    @Test
    public void timeElapsedFiresOnceAndTimeRepeatedEveryPeriod() {
        // Cleared so that only these two events exist; each one doubles the object of the same id.
        GlobalData.eventObjList.clear();
        for (String kind : new String[]{"TimeElapsed", "TimeRepeated"}) {
            EventsObject event = new EventsObject(kind, "Basic", "Y");
            event.getTriggerEventXmlList().add(new TriggerObject("Event.Trigger.World." + kind, "0.5"));
            event.getActionXmlList().add(doubleSize(kind));
            GlobalData.eventObjList.add(event);
            object("Box", kind, Vector3f.ZERO, Vector3f.UNIT_XYZ);
        }
        TriggerEventBased.classifyTrigger();
        // 1.6 s of frames: TimeElapsed fires once at 0.5 s (scale 2), and TimeRepeated fires at
        // 0.5, 1.0 and 1.5 s (scale 2³ = 8).
        for (int i = 0; i < 16; i++) {
            frame(100);
        }
        // Index 0 is the box from setUp; indexes 1 and 2 are the two objects added in the loop.
        near(2, GlobalData.objectList.get(1).getScale().x);
        near(8, GlobalData.objectList.get(2).getScale().x);
    }

    @Test
    public void pausedTimerHoldsAndStoppedTimerNeverFinishes() {
        ModelNode pyramid = object("Box", "Pyramid", new Vector3f(1.5f, 0, -4), Vector3f.UNIT_XYZ);
        event("CountdownDone").getActionXmlList().set(0, doubleSize("Pyramid"));
        // Starts a 0.5 s Countdown and pauses it within the same event, so the full second of
        // frames that follows does not finish it.
        run(action("UI.StartTimer", "Countdown", 0.5f), action("UI.PauseTimer", "Countdown", null));
        for (int i = 0; i < 10; i++) {
            frame(100);
        }
        near(1, pyramid.getScale().x);
        // StartTimer with no number carries on the paused timer, which finishes within the next
        // 600 ms.
        run(action("UI.StartTimer", "Countdown", null));
        frame(300);
        frame(300);
        near(2, pyramid.getScale().x);
        // A stopped timer does not finish, even after 1 s, twice its time.
        run(action("UI.StartTimer", "Countdown", 0.5f), action("UI.StopTimer", "Countdown", null));
        frame(1000);
        near(2, pyramid.getScale().x);
    }

    @Test
    public void activeEventTurnsASequenceOffAndOnAndDoEventRunsAnEvent() {
        ActionObject off = action("World.ActiveEvent", "BallSequence", null);
        // A false boolean turns the whole sequence off, BallDrops included.
        off.addBoolean(new BooleanObject(false));
        run(off);
        assertEquals("N", event("BallDrops").getIsActive());
        // With no boolean it turns the sequence back on with only its first event active; the
        // unknown id is passed over.
        run(action("World.ActiveEvent", "BallSequence", null), action("World.ActiveEvent", "NoSuchEvent", null));
        assertEquals("Y", event("BallDrops").getIsActive());
        assertEquals("N", event("BallGrows").getIsActive());
        ModelNode pyramid = object("Box", "Pyramid", new Vector3f(1.5f, 0, -4), Vector3f.UNIT_XYZ);
        // DoEvent runs CountdownDone directly, without its timer trigger.
        run(action("World.DoEvent", "CountdownDone", null));
        assertEquals(1, pyramid.getNewRepeatedlyUpdateList().size());
    }

    @Test
    public void sceneStartRunsTheStartEventOverItsDuration() throws Exception {
        startSample();
        float[] read = redBoxAfter(500);
        // The share of the 2 s that has run, capped at 1; a reading at 800 ms gives 0.4, so y 0.9,
        // scale 1.2 and green 0.4.
        float part = Math.min(2000, read[0]) / 2000;
        if (read[0] < 2000) {
            // from then on the move back after the 2 s wait may have begun
            near(0.5f + part, read[1]);
        }
        near(1 + 0.5f * part, read[2]);
        near(part, read[3]);
    }

    @Test
    public void resetStartsTheSceneAgainAndAMissingSceneKeepsIt() throws Exception {
        startSample();
        redBoxAfter(600);
        // Setting the score and changing scene run together on the scene thread; the scene name
        // "Nowhere" does not exist.
        GlobalData.jmonkeyApp.enqueue(() -> { GlobalData.score = 5; ActionChange.change("Nowhere"); return null; }).get();
        float[] kept = redBoxAfter(0);
        // The clock has kept running past 600 ms, so the scene did not restart.
        assertTrue(java.util.Arrays.toString(kept), kept[0] >= 600);
        assertEquals("and its score", 5, GlobalData.score, 0);
        // Kept so the test can check that the reset parses new event objects.
        EventsObject start = event("Start");
        // Resetting and reading in the same queued task gives the state right after the reset,
        // before any frame runs.
        float[] read = GlobalData.jmonkeyApp.enqueue(() -> { ActionReset.act(null); return redBox(); }).get();
        assertEquals("the clock starts again", 0, read[0], 0);
        near(0.5f, read[1]);
        assertTrue("the scene's events are read again", start != event("Start"));
        float[] later = redBoxAfter(1800);
        // After the restart, the scale follows the same two-second curve from 1 to 1.5.
        near(1 + 0.5f * Math.min(2000, later[0]) / 2000, later[2]);
    }
}
