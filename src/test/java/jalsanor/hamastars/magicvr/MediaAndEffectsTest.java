/*
 * Robolectric tests that copy a sample project, start MainActivity and then the JMonkeyMain scene
 * it launches, and run event actions against the live scene to check objects, sounds, effects and
 * video. Any work on the scene graph goes through onSceneThread, which queues a callable on the
 * jME application and blocks the test thread until it returns. waitFor polls conditions while
 * advancing the main looper's clock and real time together. effectsToCome installs a per-frame
 * control that records each effect node's particle count when it first appears. setUp deactivates
 * CreateAndBeep before the scene starts, so only the tests fire it.
 */
package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Object.Effect.FlashNode;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/** The effects and the media actions: the sample project's created object, spawner, sound and explosion. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndEffectsTest {
    /**
     * Each test gets a fresh project directory, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so that tearDown can walk the scene activity through pause, stop and destroy.
     */
    private ActivityController<JMonkeyMain> scene;

    @Before
    public void setUp() throws Exception {
        // The tests look up CreateAndBeep by name and expect Boom to follow the Beep sound, so the
        // copied project must hold both events.
        SampleProject.copy(folder.newFolder("project"), "CreateAndBeep", "BoomAfterBeep");
        // MainActivity runs first, and the intent it starts is reused to launch the scene, so the
        // scene receives whatever MainActivity put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued main-thread messages so the started intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // the test runs this event itself, so its time trigger must not
        event("CreateAndBeep").setIsActive("N");
        // setup drives the scene activity through create, start and resume.
        scene = Robolectric.buildActivity(JMonkeyMain.class, next).setup();
        // Waits until the app exists and its elapsed time has moved, so later enqueued callables
        // have a running update loop to run on.
        waitFor(() -> GlobalData.jmonkeyApp != null && GlobalData.elapsedTime > 0);
    }

    @After
    public void tearDown() {
        scene.pause().stop().destroy();
    }

    /**
     * Linear search by identifier over the global event list; an unknown id fails the test with an
     * AssertionError carrying the id.
     */
    private static EventsObject event(String id) {
        for (EventsObject event : GlobalData.eventObjList) {
            if (event.getIdentifier().equals(id)) {
                return event;
            }
        }
        throw new AssertionError(id);
    }

    private static <T> T onSceneThread(Callable<T> call) throws Exception {
        // get blocks until the scene's update loop has run the callable. An exception inside it
        // reaches the test wrapped in an ExecutionException.
        return GlobalData.jmonkeyApp.enqueue(call).get();
    }

    /** Lets the scene run and the main thread take its messages until the condition holds (a minute at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds, each advancing the looper's clock 20 ms and sleeping 20 ms of real
        // time, so about 60 seconds in all. The condition is checked before every round.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more, so a condition that never held fails the test here.
        assertTrue(condition.call());
    }

    /**
     * The effects that come into the scene from now on, each with its live particles as it came: the
     * scene is looked at every frame before the effects run, as one may be gone within the frame.
     */
    private static Map<BasedEffectNode, Integer> effectsToCome() throws Exception {
        // Concurrent because the control writes on the scene thread while the test thread reads.
        Map<BasedEffectNode, Integer> seen = new ConcurrentHashMap<BasedEffectNode, Integer>();
        onSceneThread(() -> {
            // Attached to supportedNode, so the control's spatial is that node and its children
            // are the effects being watched.
            GlobalData.supportedNode.addControl(new AbstractControl() {
                @Override
                protected void controlUpdate(float tpf) {
                    for (Spatial child : ((Node) spatial).getChildren()) {
                        // Only the first frame an effect is seen counts; later frames do not
                        // overwrite its starting particle count.
                        if (child instanceof BasedEffectNode && !seen.containsKey(child)) {
                            int count = 0;
                            for (Spatial emitter : ((Node) child).getChildren()) {
                                // Every child of an effect node is taken to be a ParticleEmitter;
                                // any other child would throw a ClassCastException inside the
                                // update loop.
                                count += ((ParticleEmitter) emitter).getNumVisibleParticles();
                            }
                            seen.put((BasedEffectNode) child, count);
                        }
                    }
                }

                @Override
                protected void controlRender(RenderManager renderManager, ViewPort viewPort) {
                }
            });
            // The callable must return something; the result is ignored.
            return null;
        });
        return seen;
    }

    /** A CreateObject action that makes the given object types, from no file, at (0, 1, 0). */
    private static ActionObject create(String types) {
        ActionObject create = new ActionObject("Event.Action.ObjectType.CreateObject", "", "", "");
        // types may list several types separated by semicolons, as in the Together test.
        create.setAttribute("ObjectType", types);
        create.setAttribute("FilePath", "");
        create.addLocation(new jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject(new Vector3f(0, 1, 0)));
        return create;
    }

    private static boolean beepPlays() {
        // If the project has no Beep sound, get returns null and this throws a
        // NullPointerException.
        return GlobalData.soundResourceList.get("Beep").getMediaPlayer().isPlaying();
    }

    /** The objects of a type made while the scene runs (not in the scenes file). */
    private static List<ModelNode> made(String type) throws Exception {
        return onSceneThread(() -> {
            List<ModelNode> list = new ArrayList<ModelNode>();
            for (ModelNode node : GlobalData.objectList) {
                // Only identifiers of exactly 36 characters are counted as made at run time.
                // Objects from the scenes file are expected to have identifiers of other lengths.
                if (node.getObjectType().equals(type) && node.getIdentifier().length() == 36) {
                    list.add(node);
                }
            }
            return list;
        });
    }

    @Test
    public void createdObjectAppearsThenTheEventGoesOn() throws Exception {
        onSceneThread(() -> {
            ActionEventBased.act(event("CreateAndBeep"), null);
            return null;
        });
        // Checked as soon as act returns: the sound is the action after the create and must not
        // have started yet.
        assertFalse("the sound waits for the object", beepPlays());
        waitFor(MediaAndEffectsTest::beepPlays);
        ModelNode box = null;
        for (ModelNode node : made("Box")) {
            // Exact Vector3f equality. The point (1.5, 1, -3) comes from the project's action, not
            // from the create helper.
            if (node.getWorldTranslation().equals(new Vector3f(1.5f, 1, -3))) {
                box = node;
            }
        }
        assertNotNull("the created box stands at the action's point", box);
        // createdModelNodeList is keyed by identifier and holds the objects the event still waits
        // on; the box must have left it.
        assertFalse("the box waits no more (the spawner's objects may)", GlobalData.createdModelNodeList.containsKey(box.getIdentifier()));
    }

    @Test
    public void createObjectWithoutACreatableTypeGoesOnAtOnce() throws Exception {
        // Box without the ObjectType. prefix, so no creatable type is named and the event does not
        // wait.
        ActionObject create = create("Box");
        EventsObject event = new EventsObject("Direct", "Basic", "Y");
        event.getActionXmlList().add(create);
        // Index 1 of CreateAndBeep's actions is its Beep sound action; the tests reuse it as the
        // event's next step.
        event.getActionXmlList().add(event("CreateAndBeep").getActionXmlList().get(1));
        onSceneThread(() -> {
            ActionEventBased.act(event, null);
            return null;
        });
        // Checked straight after act, with no polling, so the sound must start within the same
        // call.
        assertTrue(beepPlays());
    }

    @Test
    public void objectsCreatedTogetherLetTheEventGoOnOnceThroughItsWait() throws Exception {
        // Three types at once; the Model has an empty FilePath.
        ActionObject create = create("ObjectType.Box;ObjectType.Sphere;ObjectType.Model");
        ActionObject wait = new ActionObject("Event.Action.World.Wait", "", "", "");
        wait.addNumber(new NumberObject());
        // The Wait number is 1. The later check that at least 900 passed is what ties it to about
        // one second of elapsed time.
        wait.getNumberList().get(0).setNumberValue(1);
        ActionObject add = new ActionObject("Event.Action.Score.Add", "", "", "");
        add.addNumber(new NumberObject());
        add.getNumberList().get(0).setNumberValue(1);
        EventsObject event = new EventsObject("Together", "Basic", "Y");
        event.getActionXmlList().add(create);
        event.getActionXmlList().add(wait);
        event.getActionXmlList().add(add);
        float before = GlobalData.score;
        // The start time is read on the scene thread in the same call as act, so the measured span
        // begins at the act.
        long start = onSceneThread(() -> {
            ActionEventBased.act(event, null);
            return GlobalData.elapsedTime;
        });
        waitFor(() -> GlobalData.score > before);
        assertTrue("the score waits the second after the box and the ball (the model without a file is left out)",
                GlobalData.elapsedTime - start >= 900);
        long now = GlobalData.elapsedTime;
        // Waits half a second more, so a second Add, if two creations each resumed the event,
        // would have time to show.
        waitFor(() -> GlobalData.elapsedTime > now + 500);
        // Delta 0 means the score must rise by exactly one.
        assertEquals("once", before + 1, GlobalData.score, 0);
    }

    @Test
    public void spawnerDropsObjectsThatLeaveWithAFlash() throws Exception {
        // Installed before the wait, so the flash of a ball that leaves during the test is
        // recorded.
        Map<BasedEffectNode, Integer> effects = effectsToCome();
        // Single-element arrays let the lambdas, which can only capture effectively final locals,
        // carry results out of the scene thread.
        ModelNode[] ball = new ModelNode[1];
        float[] life = new float[1];
        waitFor(() -> onSceneThread(() -> {
            for (ModelNode node : GlobalData.objectList) {
                // A run-time object that has a rigid body is taken to be a spawned ball.
                if (node.getIdentifier().length() == 36 && GlobalData.physicsRigidBodylMap.containsKey(node)) {
                    ball[0] = node;
                    life[0] = node.getLife();
                    return true;
                }
            }
            return false;
        }));
        Spatial spawner = onSceneThread(() -> GlobalData.normalNode.getChild("Spawner"));
        Vector3f at = onSceneThread(() -> ball[0].getWorldTranslation().clone());
        // The spawn point must satisfy -1 ≤ x ≤ 1 and y ≤ 3.25.
        assertTrue("in the spawner's box, launched along its +Z", at.x >= -1 && at.x <= 1 && at.y <= 3.25f);
        assertTrue(ball[0].getLocalScale().x >= 0.2f && ball[0].getLocalScale().x <= 0.4f);
        assertTrue(life[0] > 0 && life[0] <= 3);
        assertNotNull(spawner);
        // A drop of more than 0.1 below the spawn height shows that physics is moving the ball.
        waitFor(() -> onSceneThread(() -> ball[0].getWorldTranslation().y) < at.y - 0.1f);
        waitFor(() -> ball[0].getParent() == null);
        assertFalse(GlobalData.objectList.contains(ball[0]));
        // Read after the ball is detached, so this is its final position.
        Vector3f last = ball[0].getWorldTranslation();
        assertTrue("it leaves with its disappear effect, where it was", effects.keySet().stream()
                .anyMatch(effect -> effect instanceof FlashNode && effect.getLocalTranslation().equals(last)));
    }

    @Test
    public void effectWithoutNumberOrLocationShowsAtTheTriggeredObjectAndTheEventGoesOn() throws Exception {
        ActionObject create = new ActionObject("Event.Action.EffectType.Create", "Spark", "", "");
        create.setAttribute("ObjectType", "EffectType.Explosion");
        EventsObject event = new EventsObject("Sparks", "Basic", "Y");
        event.getActionXmlList().add(create);
        event.getActionXmlList().add(new ActionObject("Event.Action.Effect.Active", "Spark", "", ""));
        event.getActionXmlList().add(event("CreateAndBeep").getActionXmlList().get(1));
        Vector3f ball = onSceneThread(() -> {
            Spatial node = GlobalData.normalNode.getChild("BlueBall");
            // BlueBall is passed as the triggered object. Cloning is needed because
            // getWorldTranslation returns the node's live vector.
            ActionEventBased.act(event, (ModelNode) node);
            return node.getWorldTranslation().clone();
        });
        BasedEffectNode spark = GlobalData.effectList.get("Spark");
        // With no location in the action, the effect is placed at the triggered object's position.
        assertEquals(ball, spark.getLocalTranslation());
        // 32 × 0.2 × 0.45 = 2.88, and the expected 2 shows the count is truncated rather than
        // rounded.
        assertEquals("scale 1: 32 * 0.2 * 0.45 flame particles", 2, ((ParticleEmitter) spark.getChild("Flame")).getMaxNumParticles());
        assertTrue("the event goes on", beepPlays());
    }

    /**
     * Sums the visible particles over all of the effect's emitters, reading them on the scene
     * thread.
     */
    private static int particles(BasedEffectNode effect) throws Exception {
        return onSceneThread(() -> {
            int count = 0;
            for (Spatial child : effect.getChildren()) {
                count += ((ParticleEmitter) child).getNumVisibleParticles();
            }
            return count;
        });
    }

    @Test
    public void soundFinishSetsOffTheExplosionWhichPlaysAndStops() throws Exception {
        Map<BasedEffectNode, Integer> effects = effectsToCome();
        onSceneThread(() -> {
            GlobalData.soundResourceList.get("Beep").play(false);
            return null;
        });
        // Right after play starts, Boom does not exist yet; it should only come once the sound
        // finishes.
        assertNull(GlobalData.effectList.get("Boom"));
        // Waits for Boom to exist and to have been seen by the control, so the entry in effects
        // holds its first-frame count.
        waitFor(() -> GlobalData.effectList.get("Boom") != null && effects.containsKey(GlobalData.effectList.get("Boom")));
        BasedEffectNode boom = GlobalData.effectList.get("Boom");
        assertEquals(5, boom.getQuantity());
        assertTrue("it came into the scene with its particles", effects.get(boom) > 0);
        // Once the effect has left the scene, none of its particles may still be visible.
        waitFor(() -> boom.getParent() == null);
        assertEquals(0, particles(boom));
    }

    @Test
    public void videoPlaysAndItsFinishFiresItsEvent() throws Exception {
        VideoNode video = onSceneThread(() -> {
            // The video node is given the project's beep.wav as its file.
            VideoNode node = (VideoNode) Model.createModel("Video", "Sounds\\beep.wav", "Screen", new Vector3f(0, 1.5f, -3), null);
            GlobalData.normalNode.attachChild(node);
            // The node is attached and listed by hand so the PlayVideo action can find Screen
            // among the scene's objects.
            GlobalData.objectList.add(node);
            return node;
        });
        EventsObject finished = new EventsObject("AfterVideo", "Basic", "Y");
        finished.getTriggerEventXmlList().add(new TriggerObject("Event.Trigger.File.VideoFinish", "Screen"));
        finished.getActionXmlList().add(event("CreateAndBeep").getActionXmlList().get(1));
        // Registered globally so the video's finish can find and fire this event.
        GlobalData.eventObjList.add(finished);
        ActionObject play = new ActionObject("Event.Action.File.PlayVideo", "", "", "");
        play.setAttribute("TargetVideo", "Screen");
        play.setAttribute("IsLoop", "N");
        EventsObject event = new EventsObject("PlayIt", "Basic", "Y");
        event.getActionXmlList().add(play);
        onSceneThread(() -> {
            ActionEventBased.act(event, null);
            return null;
        });
        assertTrue(video.getIsPlaying());
        assertFalse(beepPlays());
        waitFor(MediaAndEffectsTest::beepPlays);
        assertFalse(video.getIsPlaying());

        // the scene starting again lets go of the video's player
        EventsObject again = new EventsObject("Again", "Basic", "Y");
        // The Storyboard.Reset action restarts the scene.
        again.getActionXmlList().add(new ActionObject("Event.Action.Storyboard.Reset", "", "", ""));
        onSceneThread(() -> {
            ActionEventBased.act(again, null);
            return null;
        });
        // The player is read from the private field by reflection. Robolectric's END state means
        // it has been released.
        MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
