package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalsanor.hamastars.magicvr.Event.Action.Object.ActionChangeColor;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionMove;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionRotate;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionScale;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;

/**
 * V3 (first part): the sample scene's events as the scenes parser reads them, and the Object
 * actions they hold, run frame by frame. The dispatcher and the triggers are not joined yet, so
 * the actions are called by their classes here.
 */
@RunWith(RobolectricTestRunner.class)
public class EventEngineTest {
    private ModelNode box;

    @Before
    public void setUp() throws Exception {
        GlobalData.assetManager = new DesktopAssetManager(true);
        GlobalData.jmonkeyApp = null;
        GlobalData.elapsedTime = 0;
        GlobalData.previousElapsedTime = 0;
        GlobalData.objectList.clear();
        GlobalData.requireUpdateObjectList.clear();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("VRSample/Scenes.dat")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new ScenesXmlParser());
        }
        box = Model.createModel("Box", "", "RedBox", new Vector3f(-1.5f, 0.5f, -4), null);
        box.setObjectColor(ColorRGBA.Red);
        GlobalData.objectList.add(box);
    }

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
        GlobalData.previousElapsedTime = GlobalData.elapsedTime;
        GlobalData.elapsedTime += ms;
        GlobalData.tpf = ms / 1000f;
        for (ModelNode node : new ArrayList<ModelNode>(GlobalData.requireUpdateObjectList)) {
            node.update(GlobalData.tpf);
        }
    }

    private ColorRGBA diffuse() {
        Material material = box.getMaterialHashMap().keySet().iterator().next().getMaterial();
        return (ColorRGBA) material.getParam("Diffuse").getValue();
    }

    private static void near(float expected, float actual) {
        assertEquals(expected, actual, 0.01f);
    }

    @Test
    public void parserReadsTheSampleEvents() {
        assertEquals(2, GlobalData.eventObjList.size());
        EventsObject start = event("Start");
        assertEquals("Event.Trigger.Storyboard.Enter", start.getTriggerEventXmlList().get(0).getType());
        assertEquals(6, start.getActionXmlList().size());
        assertEquals("Event.Action.World.Wait", start.getActionXmlList().get(4).getType());
        assertEquals(2f, start.getActionXmlList().get(4).getNumberList().get(0).getNumberValue(), 0);
        EventsObject timer = event("After3Seconds");
        assertEquals("Event.Trigger.World.TimeElapsed", timer.getTriggerEventXmlList().get(0).getType());
        assertEquals("3", timer.getTriggerEventXmlList().get(0).getValue());
        assertEquals("1,0.5,0,1", timer.getActionXmlList().get(0).getColor());
    }

    @Test
    public void startEventMovesTurnsScalesAndRecoloursOverItsDuration() {
        Quaternion before = box.getRotation().clone();
        for (ActionObject action : event("Start").getActionXmlList().subList(0, 4)) {
            run(action, null);
        }
        assertEquals("nothing changes before the first frame", new Vector3f(-1.5f, 0.5f, -4), box.getLocation());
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
        Quaternion turned = before.mult(new Quaternion().fromAngles(0, 90 * FastMath.DEG_TO_RAD, 0));
        assertTrue(turned + " vs " + box.getRotation(), FastMath.abs(turned.dot(box.getRotation())) > 0.9999f);
        near(1f, diffuse().r);
        near(1f, diffuse().g);
        near(0f, diffuse().b);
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
        for (int i = 0; i < 9; i++) {
            frame(300);
        }
        assertTrue(box.getLocation().distance(new Vector3f(-1.5f, 1.5f, -4)) < 0.001f);
        near(1.5f, box.getScale().z);
        near(1f, diffuse().g);
        assertTrue(box.getRepeatedlyUpdateList().isEmpty());
    }

    @Test
    public void actionWithAMissingTargetDoesNothing() {
        ActionObject scale = new ActionObject("Event.Action.Object.Scale", "", "", "");
        scale.addObject(new ObjectObject("normalObject", "Nobody"));
        scale.setScale(new ScaleObject(new Vector3f(2, 2, 2)));
        NumberObject seconds = new NumberObject();
        seconds.setNumberValue(1);
        scale.addNumber(seconds);
        run(scale, null);
        ActionObject move = event("Start").getActionXmlList().get(0);
        run(move, null);
        for (int i = 0; i < 20; i++) {
            frame(100);
        }
        assertEquals(new Vector3f(1, 1, 1), box.getScale());
        assertTrue(box.getLocation().distance(new Vector3f(-1.5f, 1.5f, -4)) < 0.001f);
        assertNotNull(GlobalData.eventObjList);
    }
}
