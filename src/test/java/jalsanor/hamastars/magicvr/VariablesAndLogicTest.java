/*
 * Tests scene variables, the logic and variable actions, triggers on variable values, and the
 * score upload, all without a running scene. ScenesXmlParser reads a small Scenes document into
 * GlobalData's events and variables, and ActionEventBased.act runs event E directly on the test
 * thread. Results are read back through VariableObject.find, GlobalData.score and the objects' own
 * state. The sample test also starts a local StoreServer, points the upload host at it and reads
 * what it logged.
 */
package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;
import jalsanor.hamastars.stubserver.StoreServer;

/** Scene variables set and tested by the logic actions, the score and its upload. */
@RunWith(RobolectricTestRunner.class)
public class VariablesAndLogicTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // GlobalData is static and outlives each test, so the asset manager is replaced, the scene
        // application cleared and the object list emptied before each one.
        GlobalData.assetManager = new DesktopAssetManager(true);
        GlobalData.jmonkeyApp = null;
        GlobalData.objectList.clear();
    }

    private static void parse(InputStream in) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(in, new ScenesXmlParser());
    }

    private static EventsObject event(String id) {
        for (EventsObject event : GlobalData.eventObjList) {
            if (event.getIdentifier().equals(id)) {
                return event;
            }
        }
        // Null when no event has that identifier.
        return null;
    }

    private static void scene(String xml) throws Exception {
        // Wraps the fragment in one Scene of a Scenes document.
        parse(new ByteArrayInputStream(("<Scenes><Scene>" + xml + "</Scene></Scenes>").getBytes(StandardCharsets.UTF_8)));
    }

    /** Reads a scene holding the given variables and events, and runs its event "E". */
    private static void run(String xml) throws Exception {
        scene(xml);
        ActionEventBased.act(event("E"), null);
    }

    private static String value(String id) {
        return VariableObject.find(id).getValue();
    }

    /**
     * Each adds its number to GlobalData.score; using 1 and 100 makes the total show which of them
     * ran.
     */
    private static final String ADD1 = "<Action Type='Event.Action.Score.Add'><Number Value='1'/></Action>";
    private static final String ADD100 = "<Action Type='Event.Action.Score.Add'><Number Value='100'/></Action>";

    @Test
    public void sampleIfElseTakesTheRightBranchAndUploadsTheScore() throws Exception {
        File data = folder.newFolder("store");
        // Port 0 lets the server take any free port, read back through getPort.
        StoreServer server = new StoreServer(data, 0);
        String host = Config.HOST_URL;
        try {
            // Uploads go to the local server; the old host is restored in finally.
            Config.HOST_URL = "http://127.0.0.1:" + server.getPort() + "/";
            GlobalSetting.currentActivity = Robolectric.buildActivity(Activity.class).get();
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("VRSample/Scenes.dat")) {
                parse(in);
            }
            // A white Box named Pyramid gives CheckAnswer's colour change a target whose new
            // colour is easy to check.
            ModelNode pyramid = Model.createModel("Box", "", "Pyramid", new Vector3f(1.5f, 0, -4), null);
            pyramid.setObjectColor(ColorRGBA.White);
            GlobalData.objectList.add(pyramid);
            ActionEventBased.act(event("CheckAnswer"), null);
            // The colour is read from the first entry of the box's material map.
            Material material = pyramid.getMaterialHashMap().keySet().iterator().next().getMaterial();
            assertEquals("the then branch ran, not the else", new ColorRGBA(0, 1, 0, 1), material.getParam("Diffuse").getValue());
            assertEquals("42.0", value("Answer"));
            assertEquals("T", value("Passed"));
            assertEquals("Passed's trigger added the score", 10f, GlobalData.score, 0);
            File log = new File(data, "statements.log");
            String sent = "";
            // the upload's line, once written whole
            for (int i = 0; i < 1200 && !sent.endsWith("\n"); i++) {
                Thread.sleep(50);
                sent = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            }
            // The upload must carry the score verb and value as well as the Answer variable with
            // its value.
            assertTrue(sent, sent.contains("\"verb\":\"VRScore\"") && sent.contains("\"score\":\"10.0\""));
            assertTrue(sent, sent.contains("\"id\":\"Answer\",\"value\":\"42.0\""));
        } finally {
            Config.HOST_URL = host;
            server.stop();
        }
    }

    @Test
    public void ifTakesItsBranchesByTheCondition() throws Exception {
        String vars = "<Variable Identifier='N' Type='Float' Value='10'/>";
        // N is 10, above 9, so the then branch's ADD1 runs, the else branch's ADD100 is skipped
        // and the last ADD1 runs: 1 + 1 = 2.
        run(vars + "<Event Identifier='E'><Action Type='Event.Action.Logic.IfElse' TargetVariable='N' Operator='Greater' Value='9'>"
                + "<Number Value='1'/><Number Value='1'/></Action>" + ADD1 + ADD100 + ADD1 + "</Event>");
        assertEquals("numbers compare as numbers; the else branch is dropped", 2f, GlobalData.score, 0);
        // 10 is not below 9, so only the else branch's ADD100 runs; a total of 100 rather than 102
        // shows the earlier score did not carry over.
        run(vars + "<Event Identifier='E'><Action Type='Event.Action.Logic.IfElse' TargetVariable='N' Operator='Less' Value='9'>"
                + "<Number Value='1'/><Number Value='1'/></Action>" + ADD1 + ADD100 + "</Event>");
        assertEquals(100f, GlobalData.score, 0);
        // No variable Nobody exists, so the If is false and skips ADD100; only the last ADD1
        // counts.
        run("<Event Identifier='E'><Action Type='Event.Action.Logic.If' TargetVariable='Nobody'><Number Value='1'/></Action>"
                + ADD100 + ADD1 + "</Event>");
        assertEquals("a missing variable is false", 1f, GlobalData.score, 0);
    }

    @Test
    public void loopsRepeatCountAndBreak() throws Exception {
        run("<Variable Identifier='I' Type='Float'/><Event Identifier='E'>"
                + "<Action Type='Event.Action.Logic.Repeat'><Number Value='5'/><Number Value='2'/></Action>"
                + "<Action Type='Event.Action.Logic.ForLoop' TargetVariable='I'><Number Value='3'/><Number Value='1'/><Number Value='5'/></Action>"
                + "<Action Type='Event.Action.Logic.If' TargetVariable='I' Operator='Greater' Value='3'><Number Value='1'/></Action>"
                + "<Action Type='Event.Action.Logic.Break'/>" + ADD1 + ADD100 + "</Event>");
        assertEquals("Break ends only the inner loop, at 4, in each of the 2 turns", 2 * (3 + 100), GlobalData.score, 0);
        assertEquals("4.0", value("I"));
        // Go is true at the first check, so ADD1 runs and SetValue clears Go; the next check ends
        // the While, and the Break after it, outside any loop, ends the event before ADD100,
        // leaving 1.
        run("<Variable Identifier='Go' Type='Boolean' Value='true'/><Event Identifier='E'>"
                + "<Action Type='Event.Action.Logic.While' TargetVariable='Go' Value='true'><Number Value='2'/></Action>" + ADD1
                + "<Action Type='Event.Action.Variable.SetValue' TargetVariable='Go'><Boolean Value='false'/></Action>"
                + "<Action Type='Event.Action.Logic.Break'/>" + ADD100 + "</Event>");
        assertEquals("While checks before each turn; Break outside a loop ends the event", 1f, GlobalData.score, 0);
    }

    @Test
    public void setValueByTypeAndTheEqualTrigger() throws Exception {
        // Copy takes Name's value before Name becomes Bob, so only trigger T matches; the SetValue
        // on Nobody is skipped and the ADD1 after it still runs: 1 + 100 = 101.
        run("<Variable Identifier='Name' Type='String' Value='Ann'/><Variable Identifier='Copy' Type='String'/>"
                + "<Variable Identifier='Flag' Type='Boolean'/>"
                + "<Event Identifier='E'><Action Type='Event.Action.Variable.SetValue' TargetVariable='Flag' Value='true'/>"
                + "<Action Type='Event.Action.Variable.SetValue' TargetVariable='Copy' SourceVariable='Name'/>"
                + "<Action Type='Event.Action.Variable.SetValue' TargetVariable='Name' Value='x'><String Value='Bob'/></Action>"
                + "<Action Type='Event.Action.Variable.SetValue' TargetVariable='Nobody' Value='1'/>" + ADD1 + "</Event>"
                + "<Event Identifier='T'><Trigger Type='Event.Trigger.Variable.Equal' Value='Name,Bob'/>" + ADD100 + "</Event>"
                + "<Event Identifier='U'><Trigger Type='Event.Trigger.Variable.Equal' Value='Copy,Bob'/>" + ADD100 + "</Event>");
        // A Boolean set to true is stored as T.
        assertEquals("T", value("Flag"));
        assertEquals("Ann", value("Copy"));
        assertEquals("a String item wins over the value", "Bob", value("Name"));
        assertEquals("only Name's trigger fired; the missing variable was skipped", 101f, GlobalData.score, 0);
    }

    @Test
    public void objectVariablesAndObjectAttributes() throws Exception {
        // The Box must be in the object list for the Object items naming Box to find it.
        ModelNode box = Model.createModel("Box", "", "Box", Vector3f.ZERO, null);
        GlobalData.objectList.add(box);
        // Held takes the Box node, so the If with Value Box is true and ADD1 runs; door is set on
        // Box and the missing Nobody is skipped; T's trigger then sees door equal to open and
        // scales the triggering object, the Box, to 2.
        run("<Variable Identifier='Held' Type='Object'/><Event Identifier='E'>"
                + "<Action Type='Event.Action.Variable.SetValue' TargetVariable='Held'><Object Type='normalObject' ID='Box'/></Action>"
                + "<Action Type='Event.Action.Logic.If' TargetVariable='Held' Value='Box'><Number Value='1'/></Action>" + ADD1
                + "<Action Type='Event.Action.Variable.SetObjAttrValue' AttributeName='door' Value='open'>"
                + "<Object Type='normalObject' ID='Box'/><Object Type='normalObject' ID='Nobody'/></Action></Event>"
                + "<Event Identifier='T'><Trigger Type='Event.Trigger.Variable.ObjAttrEqual' Value='Box,door,open'/>"
                + "<Action Type='Event.Action.Object.Scale'><Object Type='triggeredObject'/><Scale Value='2,2,2'/></Action></Event>");
        assertSame(box, VariableObject.find("Held").getNode());
        assertEquals(1f, GlobalData.score, 0);
        assertEquals("open", box.getUserData("door"));
        assertEquals("the trigger ran on the object", new Vector3f(2, 2, 2), box.getScale());
    }

    @Test
    public void sceneVariablesAndTheirFormat() throws Exception {
        scene("<Variable Identifier='F' Type='Float' Value='3'/><Variable Identifier='B' Type='Boolean' Value='yes'/>");
        assertEquals("3.0", value("F"));
        // yes is not read as true, so B is stored as F.
        assertEquals("F", value("B"));
        assertNull(VariableObject.find("G"));
        // A Float value that is not a number makes the parser throw.
        assertThrows(SAXException.class, () -> scene("<Variable Identifier='F' Type='Float' Value='three'/>"));
    }
}
