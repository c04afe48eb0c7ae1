/*
 * Starts the app on a copied sample project, checks where the scene puts its objects, and checks
 * how the readers of Index.dat, Scenes.dat and Player.dat accept or refuse files. start runs
 * MainActivity and builds JMonkeyMain only if MainActivity launches it, so a null scene means an
 * error alert was shown instead. Scene state is read through onSceneThread, which queues a call on
 * the scene's thread and waits up to a minute for it; waitFor repeats that while also draining the
 * main looper. The parser tests call XmlReader directly on small files and read the results back
 * from GlobalData.
 */
package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.jme3.math.Vector3f;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.IndexXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.PlayerXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.XmlReader;

/** MainActivity reads the project at GlobalData.projectPath and JMonkeyMain plays its scene. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File project;
    private ActivityController<JMonkeyMain> scene;

    @Before
    public void setUp() throws Exception {
        // These tests look at where the scene puts its objects, so it keeps none of its events.
        project = SampleProject.copy(folder.newFolder("project"));
    }

    @After
    public void tearDown() {
        // Tests whose project fails to load never build a scene, so there is nothing to tear down.
        if (scene != null) {
            scene.pause().stop().destroy();
        }
    }

    /** Starts MainActivity and, when it starts JMonkeyMain, that one too; returns MainActivity. */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets MainActivity finish its posted work, either starting JMonkeyMain or showing
        // an alert.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            scene = Robolectric.buildActivity(JMonkeyMain.class, next).setup();
        }
        return main;
    }

    /** Runs call on the scene's thread; a scene that has stopped fails the test. */
    private static <T> T onSceneThread(Callable<T> call) throws Exception {
        Future<T> task = GlobalData.jmonkeyApp.enqueue(call);
        // Polls every millisecond for up to 60 s of System.nanoTime, checking isDone instead of
        // blocking in get.
        for (long end = System.nanoTime() + 60_000_000_000L; !task.isDone() && System.nanoTime() < end; ) {
            Thread.sleep(1);
        }
        // A stalled scene fails here with a message instead of blocking forever in get.
        assertTrue("the scene runs", task.isDone());
        return task.get();
    }

    private static void waitForClock(long ms) throws Exception {
        waitFor("the frame clock reaches " + ms + " ms", () -> GlobalData.elapsedTime >= ms);
    }

    /** Lets the scene run, and the main thread take its messages, until the condition holds on the scene's thread. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        // The null check covers the time before the scene application exists; idling the main
        // looper each round lets activity messages run meanwhile.
        while (!(GlobalData.jmonkeyApp != null && onSceneThread(condition)) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last check, so a timeout fails with the given description.
        assertTrue(what, onSceneThread(condition));
    }

    private static Vector3f where(String id) throws Exception {
        return onSceneThread(() -> {
            for (ModelNode node : GlobalData.objectList) {
                if (node.getIdentifier().equals(id)) {
                    // A clone, so later frames cannot change the returned vector.
                    return node.getWorldTranslation().clone();
                }
            }
            // Null when no object has that identifier.
            return null;
        });
    }

    @Test
    public void sampleProjectRunsItsScene() throws Exception {
        MainActivity main = start();
        // MainActivity finishes itself once it has launched the scene.
        assertTrue(main.isFinishing());
        assertNotNull("MainActivity starts JMonkeyMain", scene);
        // Two waits, first until 300 ms and then 100 ms beyond wherever the clock stood, so frames
        // ran after loading.
        waitForClock(300);
        long before = GlobalData.elapsedTime;
        waitForClock(before + 100);
        assertEquals("the four shapes, the spawner and the quiz (besides what the spawner made since)", 6,
                (long) onSceneThread(() -> GlobalData.objectList.stream().filter(node -> node.getIdentifier().length() != 36).count()));
        assertEquals(new Vector3f(-1.5f, 0.5f, -4), where("RedBox"));
        assertEquals(new Vector3f(0, 1, -5), where("BlueBall"));
        assertEquals(new Vector3f(1.5f, 0, -4), where("Pyramid"));
        assertEquals(2, GlobalData.lightList.size());
        // The first group in the map has two members.
        assertEquals(2, GlobalData.groupObjectList.values().iterator().next().size());
        assertNotNull(GlobalData.soundResourceList.get("Beep"));
        assertEquals("Player1", GlobalData.playerID);
        Vector3f eye = onSceneThread(() -> GlobalData.cam.getLocation().clone());
        // The camera's height is the sum of the two given terms, checked to within 1e-4.
        assertEquals(0.8f + 0.79463315f, eye.y, 1e-4f);
    }

    @Test
    public void movedObjectsStandMoved() throws Exception {
        File scenes = new File(project, "Scenes.dat");
        // The search strings must match Scenes.dat exactly, or the text stays unchanged and the
        // position checks fail.
        String text = new String(Files.readAllBytes(scenes.toPath()), StandardCharsets.UTF_8)
                .replace("Location=\"-1.5,0.5,-4\"", "Location=\"2,0.5,-6\"").replace("Location=\"0,1,-5\"", "Location=\"-3,2,-2\"");
        Files.write(scenes.toPath(), text.getBytes(StandardCharsets.UTF_8));
        start();
        // Positions are read once the frame clock reaches 100 ms.
        waitForClock(100);
        assertEquals(new Vector3f(2, 0.5f, -6), where("RedBox"));
        assertEquals(new Vector3f(-3, 2, -2), where("BlueBall"));
    }

    @Test
    public void spawnerOfTwoShapesSpawnsBoth() throws Exception {
        File scenes = new File(project, "Scenes.dat");
        // Two types joined by a semicolon, with the file path list turned into a lone semicolon so
        // each type gets its own empty path.
        String text = new String(Files.readAllBytes(scenes.toPath()), StandardCharsets.UTF_8)
                .replace("CreateObjectType=\"ObjectType.Sphere\"", "CreateObjectType=\"ObjectType.Box;ObjectType.Cylinder\"")
                .replace("CreateObjectFilePath=\"\"", "CreateObjectFilePath=\";\"");
        Files.write(scenes.toPath(), text.getBytes(StandardCharsets.UTF_8));
        start();
        for (String type : new String[]{"Box", "Cylinder"}) {
            // Each type must show up as a spawned object, told apart by its 36-character
            // identifier.
            waitFor("a " + type + " spawns", () -> GlobalData.objectList.stream()
                    .anyMatch(node -> node.getObjectType().equals(type) && node.getIdentifier().length() == 36));
        }
    }

    private static String alert() {
        // The newest dialog's message; the test fails if no dialog was shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("an alert shows", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void missingIndexGetsFormatError() {
        // With no Index.dat the project cannot be read, so MainActivity shows the alert and starts
        // no scene.
        new File(project, "Index.dat").delete();
        start();
        assertNull("no scene starts", scene);
        assertEquals("Index.dat 格式錯誤", alert());
    }

    @Test
    public void brokenIndexGetsFormatError() throws Exception {
        // A file cut off mid-attribute is not well-formed XML and is refused the same way as a
        // missing one.
        Files.write(new File(project, "Index.dat").toPath(), "<Project ScenesFilePath=".getBytes(StandardCharsets.UTF_8));
        start();
        assertNull(scene);
        assertEquals("Index.dat 格式錯誤", alert());
    }

    @Test
    public void brokenScenesGetsFormatErrorAndNoScene() throws Exception {
        File scenes = new File(project, "Scenes.dat");
        String text = new String(Files.readAllBytes(scenes.toPath()), StandardCharsets.UTF_8);
        // A coordinate with a non-number part makes Scenes.dat fail after Index.dat was read, so
        // the alert names Scenes.dat.
        Files.write(scenes.toPath(), text.replace("Location=\"0,1,-5\"", "Location=\"2,one,-6\"").getBytes(StandardCharsets.UTF_8));
        MainActivity main = start();
        assertNull("no scene starts", scene);
        assertEquals("Scenes.dat 格式錯誤", alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("OK closes", main.isFinishing());
    }

    private static boolean parse(File file, String xml, org.xml.sax.helpers.DefaultHandler parser) throws Exception {
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // Returns what parseXml reports: true for an accepted file, false otherwise.
        return new XmlReader().parseXml(file.getPath(), parser);
    }

    @Test
    public void indexNeedsBothPaths() throws Exception {
        File file = new File(project, "I.dat");
        // A backslash in a path comes back as a forward slash.
        assertTrue(parse(file, "<Project ScenesFilePath='a\\Scenes.xml' PlayerFilePath='Player.xml'/>", new IndexXmlParser()));
        assertEquals("a/Scenes.xml", GlobalData.projectObject.getScenesFilePath());
        // Without PlayerFilePath the file is refused, and the player path is left as the empty
        // string.
        assertFalse(parse(file, "<Project ScenesFilePath='Scenes.xml'/>", new IndexXmlParser()));
        assertEquals("", GlobalData.projectObject.getPlayerFilePath());
        // A root other than Project is refused.
        assertFalse(parse(file, "<Book/>", new IndexXmlParser()));
    }

    @Test
    public void scenesRules() throws Exception {
        File file = new File(project, "S.dat");
        assertTrue(parse(file, "<Scenes><Scene><Object Identifier='A' ObjectType='Box'/><Object Identifier='B'/><Light/></Scene>"
                + "<Scene Identifier='Second'/></Scenes>", new ScenesXmlParser()));
        assertEquals("Scene1", GlobalData.currentScenes.scenesObj.getIdentifier());
        assertEquals(1, GlobalData.currentScenes.scenesObj.getModelList().size());
        // Location defaults to zero and scale to one on each axis; a Light with no type becomes
        // Ambient.
        assertEquals(Vector3f.ZERO, GlobalData.currentScenes.scenesObj.getModelList().get(0).getLocation());
        assertEquals(Vector3f.UNIT_XYZ, GlobalData.currentScenes.scenesObj.getModelList().get(0).getScale());
        assertEquals("Ambient", GlobalData.currentScenes.scenesObj.getLightList().get(0).getType());
        // A non-number coordinate, a Scenes element without any Scene, and an unclosed document
        // are each refused.
        assertFalse(parse(file, "<Scenes><Scene><Object ObjectType='Box' Location='1,x,2'/></Scene></Scenes>", new ScenesXmlParser()));
        assertFalse(parse(file, "<Scenes></Scenes>", new ScenesXmlParser()));
        assertFalse(parse(file, "<Scenes><Scene>", new ScenesXmlParser()));
    }

    @Test
    public void playerRules() throws Exception {
        File file = new File(project, "P.dat");
        // The first player, with no identifier, becomes Player1; B keeps its location.
        assertTrue(parse(file, "<Players><Player/><Player Identifier='B' Location='1,0,2'/></Players>", new PlayerXmlParser()));
        assertEquals(2, GlobalData.playerList.size());
        assertEquals("Player1", GlobalData.playerList.get(0).getIdentifier());
        assertEquals(new Vector3f(1, 0, 2), GlobalData.playerList.get(1).getLocation());
        // A rotation with only two components is refused.
        assertFalse(parse(file, "<Players><Player Rotation='0,90'/></Players>", new PlayerXmlParser()));
        // A file that does not exist is refused too, and the player list is empty afterwards.
        assertFalse(new XmlReader().parseXml(new File(project, "none.dat").getPath(), new PlayerXmlParser()));
        assertEquals(0, GlobalData.playerList.size());
    }
}
