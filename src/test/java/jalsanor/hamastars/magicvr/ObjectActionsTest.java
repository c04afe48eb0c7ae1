/*
 * Exercises object actions and triggers on the sample scene with a live JMonkeyMain. setUp copies
 * the project keeping five named events, starts MainActivity, follows the activity it launches and
 * waits for 200 ms of frame clock. Scene state is read or changed through onScene, which queues
 * the call on the scene's thread and blocks for its result; waitFor polls such calls, and
 * everyFrame attaches a probe that runs each frame. Lookups by identifier scan GlobalData's lists,
 * which the scene itself changes as objects are hidden, removed or destroyed.
 */
package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionConversation;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * The Object actions and triggers on the sample scene, run by the dispatcher on the scene's own
 * thread while its frames go on.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectActionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<JMonkeyMain> scene;

    @Before
    public void setUp() throws Exception {
        // Only the events named here stay in the scene, so other sample events cannot change the
        // objects these tests watch.
        SampleProject.copy(folder.newFolder("project"), "HideBall", "BallHidden", "BallBack", "ThrowBall", "PyramidHit");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets MainActivity do its posted work; the intent it launched is
        // then used to build the scene activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        scene = Robolectric.buildActivity(JMonkeyMain.class, next).setup();
        // 200 ms on the frame clock means the scene has loaded and run some frames before a test
        // begins.
        waitFor(() -> GlobalData.elapsedTime >= 200);
    }

    @After
    public void tearDown() {
        scene.pause().stop().destroy();
    }

    /**
     * Blocks the test thread until the scene's update loop has run the call, so the result
     * reflects one point between frames.
     */
    private static <T> T onScene(Callable<T> call) throws Exception {
        return GlobalData.jmonkeyApp.enqueue(call).get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds of 20 ms, about a minute; the null check covers the time before the
        // scene application exists.
        for (int i = 0; i < 3000 && !(GlobalData.jmonkeyApp != null && onScene(condition)); i++) {
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails here with this message.
        assertTrue("in a minute", onScene(condition));
    }

    /** Runs look on the scene's thread at every frame from now on, after the frame's behaviours: it sees what lasts a moment. */
    private static void everyFrame(Runnable look) throws Exception {
        onScene(() -> {
            GlobalData.normalNode.addControl(new AbstractControl() {
                @Override
                protected void controlUpdate(float tpf) {
                    look.run();
                }

                @Override
                protected void controlRender(RenderManager renderManager, ViewPort viewPort) {
                }
            });
            return null;
        });
    }

    private static EventsObject event(String id) {
        for (EventsObject event : GlobalData.eventObjList) {
            if (event.getIdentifier().equals(id)) {
                return event;
            }
        }
        // A missing event fails the test with its identifier as the message.
        throw new AssertionError(id);
    }

    private static ModelNode object(String id) {
        for (ModelNode node : GlobalData.objectList) {
            if (node.getIdentifier().equals(id)) {
                return node;
            }
        }
        // Returns null rather than failing, because tests use a null result to see that an object
        // was removed or destroyed.
        return null;
    }

    private static void fire(String eventID) throws Exception {
        onScene(() -> {
            // Fires the event directly on the scene's thread, passing null as the second argument.
            ActionEventBased.act(event(eventID), null);
            return null;
        });
    }

    @Test
    public void hiddenBallIsShownAgainByItsDisappearEventAndBouncesBack() throws Exception {
        ModelNode ball = object("BlueBall");
        // Appends a Hide of RedBox after BallBack's own actions, so the record below shows whether
        // it waits for them.
        event("BallBack").getActionXmlList().add(action("Hide", "RedBox"));
        // Written by the per-frame probe on the scene's thread and read from the test thread,
        // hence a copy-on-write list.
        List<Boolean> redBoxAtTheTop = new CopyOnWriteArrayList<Boolean>();
        everyFrame(() -> {
            // The ball starts at y 1, so above 1.95 it is near the top of its bounce; each such
            // frame records whether RedBox is still visible.
            if (ball.getWorldTranslation().y > 1.95f) {
                redBoxAtTheTop.add(object("RedBox").getIsVisible());
            }
        });
        // Acting and reading the Pyramid's bubble count in one queued call sees the state right
        // after the event, before any further frame.
        int speech = onScene(() -> {
            ActionEventBased.act(event("HideBall"), null);
            return object("Pyramid").getConversationNode().getQuantity();
        });
        assertTrue("Disappear showed it again at once", onScene(ball::getIsVisible));
        assertFalse(GlobalData.invisibleObjectList.contains(ball));
        assertEquals("the pyramid speaks", 2, speech);
        waitFor(() -> !redBoxAtTheTop.isEmpty());
        // Only the first record matters: RedBox must still be visible when the ball first reaches
        // the top.
        assertTrue("the action after the states waits for them", redBoxAtTheTop.get(0));
        // An empty update list and y back under 1.001 mark the end of the bounce.
        waitFor(() -> ball.getRepeatedlyUpdateList().isEmpty() && ball.getWorldTranslation().y < 1.001f);
        Quaternion turned = new Quaternion().fromAngles(0, FastMath.PI, 0);
        // The ball must end half a turn about Y; a quaternion and its negation are the same
        // rotation, so the absolute dot product is compared with 1.
        assertTrue("two relative quarter turns", FastMath.abs(turned.dot(onScene(ball::getRotation))) > 0.999f);
        // Integer division: a state list of 2 or 3 entries gives 1.
        assertEquals(1, (int) onScene(() -> event("BallBack").getActionXmlList().get(0).getStateList().size() / 2));
        waitFor(() -> object("Pyramid").getConversationNode().getQuantity() == 0);
        // After the Pyramid's bubbles have gone, RedBox must be hidden by the appended action.
        assertFalse(onScene(object("RedBox")::getIsVisible));
    }

    @Test
    public void thrownBallHitsTheDestructiblePyramid() throws Exception {
        ModelNode ball = object("BlueBall");
        // -1 marks not yet seen; an array lets the per-frame lambda store the ball's bubble count
        // at the first frame in which the Pyramid is missing from the object list.
        int[] speechAtTheHit = {-1};
        everyFrame(() -> {
            if (speechAtTheHit[0] < 0 && object("Pyramid") == null) {
                speechAtTheHit[0] = ball.getConversationNode().getQuantity();
            }
        });
        fire("ThrowBall");
        // Right after ThrowBall the Pyramid is listed as destructible.
        assertTrue(GlobalData.destructibleList.contains(object("Pyramid")));
        waitFor(() -> speechAtTheHit[0] >= 0);
        Vector3f hitAt = onScene(() -> ball.getWorldTranslation().clone());
        // The position at the hit is compared with one taken after another 100 ms of frame clock,
        // so any further flight would show.
        long now = GlobalData.elapsedTime;
        waitFor(() -> GlobalData.elapsedTime > now + 100);
        assertEquals("the flight ends on the hit", hitAt, onScene(() -> ball.getWorldTranslation().clone()));
        assertEquals("PyramidHit made the ball speak", 2, speechAtTheHit[0]);
        assertFalse(GlobalData.destructibleList.contains(ball));
    }

    @Test
    public void aNewSpeechBubbleOutlastsTheTimeOfTheOneItReplaced() throws Exception {
        ModelNode pyramid = object("Pyramid");
        // The first bubble's display time.
        NumberObject oneSecond = new NumberObject();
        oneSecond.setNumberValue(1);
        RepeatedlyUpdateBasedObject first = onScene(() -> {
            ActionConversation.show(pyramid, "Hello", oneSecond, null);
            // The newest entry of the pending update list is taken as the update object the Hello
            // bubble added.
            return pyramid.getNewRepeatedlyUpdateList().get(pyramid.getNewRepeatedlyUpdateList().size() - 1);
        });
        onScene(() -> {
            // A null time for the replacing bubble; it must still be shown after the first
            // bubble's update object has left both lists.
            ActionConversation.show(pyramid, "Goodbye", null, null);
            return null;
        });
        // The first bubble's update object has to leave both the current and the pending lists
        // before the count is read.
        waitFor(() -> !pyramid.getRepeatedlyUpdateList().contains(first) && !pyramid.getNewRepeatedlyUpdateList().contains(first));
        assertEquals("the second bubble shows its 3 s", 2, (int) onScene(() -> pyramid.getConversationNode().getQuantity()));
    }

    private static ActionObject action(String type, String objectID) {
        // The type becomes a full action name such as Event.Action.Object.Hide; the three other
        // arguments stay empty.
        ActionObject action = new ActionObject("Event.Action.Object." + type, "", "", "");
        // The target is a normal object named by identifier; a name with no object, like Nobody,
        // can still be given.
        action.addObject(new ObjectObject("normalObject", objectID));
        return action;
    }

    @Test
    public void triggersMatchTheirObjectAndAMissingTargetIsSkipped() throws Exception {
        // An event built in code and not added to GlobalData.eventObjList; its first Hide names an
        // object that does not exist.
        EventsObject hide = new EventsObject();
        hide.getActionXmlList().add(action("Hide", "Nobody"));
        hide.getActionXmlList().add(action("Hide", "RedBox"));
        EventsObject redGone = new EventsObject("RedGone", "Basic", "Y");
        redGone.getTriggerEventXmlList().add(new TriggerObject("Event.Trigger.Object.Disappear", "RedBox"));
        redGone.getActionXmlList().add(action("Remove", "Floor"));
        // Registering RedGone lets the dispatcher find it when RedBox's Disappear trigger fires.
        GlobalData.eventObjList.add(redGone);
        onScene(() -> {
            ActionEventBased.act(hide, null);
            return null;
        });
        assertFalse("the hide after the missing target ran", onScene(object("RedBox")::getIsVisible));
        // A null lookup means Remove deleted Floor from the object list.
        assertEquals("RedBox's Disappear event ran", null, object("Floor"));
        // The Pyramid's bubble count stays 0, so the kept BlueBall events did not fire for RedBox.
        assertEquals("BlueBall's did not", 0, (int) onScene(() -> object("Pyramid").getConversationNode().getQuantity()));
    }

    @Test
    public void instantMoveKeepsTheLockedAxis() throws Exception {
        // The fourth argument names the axis the move keeps.
        ActionObject move = new ActionObject("Event.Action.Object.Move", "", "", "Y");
        move.addObject(new ObjectObject("normalObject", "RedBox"));
        move.addLocation(new LocationObject(new Vector3f(2, 3, -6)));
        EventsObject event = new EventsObject();
        event.getActionXmlList().add(move);
        onScene(() -> {
            ActionEventBased.act(event, null);
            return null;
        });
        // Target y 3 is ignored: RedBox keeps its y of 0.5 while x and z take the target's values,
        // already in place by the next queued call.
        assertEquals(new Vector3f(2, 0.5f, -6), onScene(() -> object("RedBox").getWorldTranslation().clone()));
    }
}
