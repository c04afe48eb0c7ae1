package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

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
import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Object.Effect.FlashNode;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/** V5 and the media actions: the sample project's created object, spawner, sound and explosion. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndEffectsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<JMonkeyMain> scene;

    @Before
    public void setUp() throws Exception {
        SampleProject.copy(folder.newFolder("project"), "CreateAndBeep", "BoomAfterBeep");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // the test runs this event itself, so its time trigger must not
        event("CreateAndBeep").setIsActive("N");
        scene = Robolectric.buildActivity(JMonkeyMain.class, next).setup();
        waitFor(() -> GlobalData.jmonkeyApp != null && GlobalData.elapsedTime > 0);
    }

    @After
    public void tearDown() {
        scene.pause().stop().destroy();
    }

    private static EventsObject event(String id) {
        for (EventsObject event : GlobalData.eventObjList) {
            if (event.getIdentifier().equals(id)) {
                return event;
            }
        }
        throw new AssertionError(id);
    }

    private static <T> T onSceneThread(Callable<T> call) throws Exception {
        return GlobalData.jmonkeyApp.enqueue(call).get();
    }

    /** Lets the scene run and the main thread take its messages until the condition holds (at most 8 s). */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean beepPlays() {
        return GlobalData.soundResourceList.get("Beep").getMediaPlayer().isPlaying();
    }

    /** The objects of a type made while the scene runs (not in the scenes file). */
    private static List<ModelNode> made(String type) throws Exception {
        return onSceneThread(() -> {
            List<ModelNode> list = new ArrayList<ModelNode>();
            for (ModelNode node : GlobalData.objectList) {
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
        assertFalse("the sound waits for the object", beepPlays());
        waitFor(MediaAndEffectsTest::beepPlays);
        ModelNode box = null;
        for (ModelNode node : made("Box")) {
            if (node.getWorldTranslation().equals(new Vector3f(1.5f, 1, -3))) {
                box = node;
            }
        }
        assertNotNull("the created box stands at the action's point", box);
        assertFalse("the box waits no more (the spawner's objects may)", GlobalData.createdModelNodeList.containsKey(box.getIdentifier()));
    }

    @Test
    public void createObjectWithoutACreatableTypeGoesOnAtOnce() throws Exception {
        ActionObject create = new ActionObject("Event.Action.ObjectType.CreateObject", "", "", "");
        create.setAttribute("ObjectType", "Box");
        create.setAttribute("FilePath", "");
        create.addLocation(new jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject(new Vector3f(0, 1, 0)));
        EventsObject event = new EventsObject("Direct", "Basic", "Y");
        event.getActionXmlList().add(create);
        event.getActionXmlList().add(event("CreateAndBeep").getActionXmlList().get(1));
        onSceneThread(() -> {
            ActionEventBased.act(event, null);
            return null;
        });
        assertTrue(beepPlays());
    }

    @Test
    public void spawnerDropsObjectsThatLeaveWithAFlash() throws Exception {
        waitFor(() -> {
            try {
                return made("Sphere").size() >= 2 && GlobalData.physicsRigidBodylMap.containsKey(made("Sphere").get(1));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ModelNode ball = made("Sphere").get(0);
        Spatial spawner = onSceneThread(() -> GlobalData.normalNode.getChild("Spawner"));
        float y = onSceneThread(() -> ball.getWorldTranslation().y);
        assertTrue(y <= 3.25f && y >= 2.5f);
        assertTrue(ball.getLocalScale().x >= 0.2f && ball.getLocalScale().x <= 0.4f);
        assertTrue(ball.getLife() > 0 && ball.getLife() <= 3);
        assertNotNull(spawner);
        Thread.sleep(300);
        assertTrue("it falls", onSceneThread(() -> ball.getWorldTranslation().y) < y - 0.1f);
        waitFor(() -> ball.getParent() == null);
        assertFalse(GlobalData.objectList.contains(ball));
        boolean flash = onSceneThread(() -> {
            for (Spatial child : GlobalData.supportedNode.getChildren()) {
                if (child instanceof FlashNode) {
                    return true;
                }
            }
            return false;
        });
        assertTrue("it leaves with its disappear effect", flash);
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
            ActionEventBased.act(event, (ModelNode) node);
            return node.getWorldTranslation().clone();
        });
        BasedEffectNode spark = GlobalData.effectList.get("Spark");
        assertEquals(ball, spark.getLocalTranslation());
        assertEquals("scale 1: 32 * 0.2 * 0.45 flame particles", 2, ((ParticleEmitter) spark.getChild("Flame")).getMaxNumParticles());
        assertTrue("the event goes on", beepPlays());
    }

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
        onSceneThread(() -> {
            GlobalData.soundResourceList.get("Beep").play(false);
            return null;
        });
        assertNull(GlobalData.effectList.get("Boom"));
        waitFor(() -> GlobalData.effectList.get("Boom") != null);
        BasedEffectNode boom = GlobalData.effectList.get("Boom");
        assertEquals(GlobalData.supportedNode, onSceneThread(boom::getParent));
        assertEquals(5, boom.getQuantity());
        assertTrue(particles(boom) > 0);
        waitFor(() -> boom.getParent() == null);
        assertEquals(0, particles(boom));
    }

    @Test
    public void videoPlaysAndItsFinishFiresItsEvent() throws Exception {
        VideoNode video = onSceneThread(() -> {
            VideoNode node = (VideoNode) Model.createModel("Video", "Sounds\\beep.wav", "Screen", new Vector3f(0, 1.5f, -3), null);
            GlobalData.normalNode.attachChild(node);
            GlobalData.objectList.add(node);
            return node;
        });
        EventsObject finished = new EventsObject("AfterVideo", "Basic", "Y");
        finished.getTriggerEventXmlList().add(new TriggerObject("Event.Trigger.File.VideoFinish", "Screen"));
        finished.getActionXmlList().add(event("CreateAndBeep").getActionXmlList().get(1));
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
    }
}
