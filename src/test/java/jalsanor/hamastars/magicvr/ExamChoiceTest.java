/*
 * Tests the exam choice panel two ways. The first test plays the sample through MainActivity and
 * JMonkeyMain, taps the drawn choices with touch events on the window and waits on the scene
 * thread for the results. The other tests build the objects and the panel with buildDirectly and
 * pick choices with rays through ExamChoicePicker, on the test thread with no application.
 * TEMP_IMAGE_FOLDER_PATH is a static shared by every test: setUp and tearDown set it back to the
 * relative folder, and buildDirectly points it into the project. Each outcome is read from
 * BlueBall's height, which the correct and error events set.
 */
package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.plugins.AndroidBufferImageLoader;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.magicvr.Event.Trigger.Exam.TriggerCorrect;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamChoiceChoiceNode;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamChoiceObject;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamChoicePicker;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;

/**
 * The sample's exam choice panel ("Quiz": choice 1 is the answer, the hint shows after 2
 * errors; Exam.Correct lifts BlueBall to y 2, Exam.Error puts it at y 0.5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamChoiceTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The copied project, whose Scenes.dat buildDirectly reads and may rewrite.
     */
    private File project;
    /**
     * Set only by the test that plays the sample, so tearDown skips it elsewhere.
     */
    private ActivityController<JMonkeyMain> scene;
    /**
     * "Temp" and "Image" joined with the platform's separator, relative to nothing.
     */
    private static final String TEMP_IMAGES = "Temp" + File.separator + "Image";

    @Before
    public void setUp() throws Exception {
        // Copies the sample project together with the QuizRight and QuizWrong events.
        project = SampleProject.copy(folder.newFolder("project"), "QuizRight", "QuizWrong");
        ConstantValue.TEMP_IMAGE_FOLDER_PATH = TEMP_IMAGES;
    }

    @After
    public void tearDown() {
        if (scene != null) {
            scene.pause().stop().destroy();
        }
        ConstantValue.TEMP_IMAGE_FOLDER_PATH = TEMP_IMAGES;
    }

    private static <T> T onSceneThread(Callable<T> call) throws Exception {
        // Runs the call on the scene thread and blocks for its result; an exception thrown by the
        // call comes back wrapped by get().
        return GlobalData.jmonkeyApp.enqueue(call).get();
    }

    private static ModelNode object(String name) {
        // Searches by node name and returns null until the scene has built that object.
        for (ModelNode node : GlobalData.objectList) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    private static ExamChoiceChoiceNode choice(ModelNode exam, int number) {
        // Choice children are numbered from zero, so choice 1 is "examChoiceChoiceNode0".
        return (ExamChoiceChoiceNode) exam.getModel().getChild("examChoiceChoiceNode" + (number - 1));
    }

    /** A tap on the exam's choice (1 for the first), along the ray from the point to it. */
    private static boolean tap(ModelNode exam, int number, Vector3f from) {
        // The ray starts at `from` and points at the choice's world position; the result is
        // whatever the picker reports.
        Vector3f target = choice(exam, number).getWorldTranslation();
        return ExamChoicePicker.pick(new Ray(from, target.subtract(from).normalizeLocal()));
    }

    /** A finger tap on the scene's window where the exam's choice (1 for the first) shows. */
    private void tapOnScreen(ModelNode exam, int number) throws Exception {
        // jME screen coordinates have their origin at the bottom left, while Android touches have
        // theirs at the top left.
        Vector3f point = onSceneThread(() -> GlobalData.cam.getScreenCoordinates(choice(exam, number).getWorldTranslation()));
        View surface = ((ViewGroup) scene.get().findViewById(android.R.id.content)).getChildAt(0);
        // Scales from camera pixels to view pixels; for y, a camera height of 480, a point at y
        // 400 and a view 960 high give (480 - 400) × 2 = 160.
        float x = point.x * surface.getWidth() / GlobalData.cam.getWidth();
        float y = (GlobalData.cam.getHeight() - point.y) * surface.getHeight() / GlobalData.cam.getHeight();
        // A down and an up at the same point, both at time 0, make one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** Lets the scene run until the condition holds on its thread. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A deadline 60 s away, measured with nanoTime.
        long end = System.nanoTime() + 60_000_000_000L;
        // The condition is checked only once jmonkeyApp exists, because the scene thread does not
        // exist before then.
        while (!(GlobalData.jmonkeyApp != null && onSceneThread(condition)) && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a timeout fails with the message naming what was
        // awaited.
        assertTrue(what, onSceneThread(condition));
    }

    /** The sample's objects and exam built and placed without the app, as JMonkeyMain does. */
    private ModelNode buildDirectly() throws Exception {
        // Points the temp folder into the copied project, so text pictures are written under the
        // temporary folder.
        ConstantValue.TEMP_IMAGE_FOLDER_PATH = project.getPath() + File.separator + TEMP_IMAGES;
        DesktopAssetManager assetManager = new DesktopAssetManager(true);
        // Registers the Android PNG loader on the desktop asset manager for the panel's pictures.
        assetManager.registerLoader(AndroidBufferImageLoader.class, "png");
        GlobalData.assetManager = assetManager;
        // With no application, ActionEventBased work runs on the calling thread, so each tap's
        // events finish before it returns.
        GlobalData.jmonkeyApp = null;
        GlobalData.objectList.clear();
        try (InputStream in = new java.io.FileInputStream(new File(project, "Scenes.dat"))) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new ScenesXmlParser());
        }
        // BlueBall starts at y 1, which distinguishes "nothing fired" from a correct answer (y 2)
        // and an error (y 0.5).
        GlobalData.objectList.add(Model.createModel("Sphere", "", "BlueBall", new Vector3f(0, 1, -5), null));
        ModelNode exam = Model.createModel("ExamChoice", "", "Quiz", new Vector3f(0, 0, -2), null);
        GlobalData.objectList.add(exam);
        // The panel is attached and its world state updated, so its choices' world positions are
        // ready for the picking rays.
        GlobalData.currentScenes.attachChild(exam);
        GlobalData.currentScenes.updateGeometricState();
        return exam;
    }

    private static boolean hintShows(ExamChoiceChoiceNode choice) {
        // The hint counts as shown unless its frame is culled always.
        return choice.getChild("hintFrame").getCullHint() != Spatial.CullHint.Always;
    }

    @Test
    public void sampleExamGradesAWrongAndARightAnswerAndFiresItsTriggers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        scene = Robolectric.buildActivity(JMonkeyMain.class, next).setup();
        // The scene builds its objects on its own thread, so the test waits for the panel to
        // appear there.
        waitFor("the scene builds the exam panel", () -> object("Quiz") != null);
        ModelNode exam = onSceneThread(() -> object("Quiz"));
        // The sample's quiz has three choices.
        assertEquals(3, exam.getModel().getChildren().stream().filter(c -> c instanceof ExamChoiceChoiceNode).count());
        Geometry title = (Geometry) ((Node) exam.getModel().getChild("topBarNode")).getChild(0);
        // The title keeps its picture texture after the scene's object colour has been applied.
        assertNotNull("the scene's object colour leaves the pictures", title.getMaterial().getTextureParam("ColorMap"));
        // The project path must not appear twice, which would happen if the temp folder path were
        // joined onto the project path again.
        assertFalse("text pictures go to the temp folder itself", new File(project.getPath() + File.separator + project.getPath()).exists());

        // Waits until the panel's screen depth is below 1, i.e. in front of the far plane.
        waitFor("the quiz shows on the screen", () -> GlobalData.cam.getScreenCoordinates(exam.getWorldTranslation()).z < 1);
        // Choice 2 is wrong: the ball goes to 0.5, the choice does not stay selected and the error
        // picture is attached.
        tapOnScreen(exam, 2);
        waitFor("Exam.Error runs its event", () -> object("BlueBall").getLocation().y == 0.5f);
        assertFalse("a wrong pick does not stay", choice(exam, 2).getIsSelected());
        assertNotNull("the error picture shows on the screen", onSceneThread(() -> ((ExamChoiceObject) exam).getErrorFeedbackNode().getParent()));

        // Choice 1 is the answer: the ball goes to 2, the choice stays selected and the error
        // picture is detached.
        tapOnScreen(exam, 1);
        waitFor("Exam.Correct runs its event", () -> object("BlueBall").getLocation().y == 2f);
        assertTrue(choice(exam, 1).getIsSelected());
        assertNull("until the next pick", onSceneThread(() -> ((ExamChoiceObject) exam).getErrorFeedbackNode().getParent()));
    }

    @Test
    public void hintShowsAfterTheSetErrorsAndGoesWhenAnswered() throws Exception {
        ModelNode exam = buildDirectly();
        Vector3f front = new Vector3f(0, 0, 0);
        // Taps from the origin towards a panel at z -2; the hint needs two errors, so one wrong
        // tap does not show it.
        tap(exam, 2, front);
        assertFalse("one error of two", hintShows(choice(exam, 1)));
        tap(exam, 3, front);
        // After the second error, the hint shows on the answer's choice and on no other.
        assertTrue("the answer's hint shows", hintShows(choice(exam, 1)));
        assertFalse("only on answers", hintShows(choice(exam, 2)));
        // Answering hides the hint and runs the correct event.
        tap(exam, 1, front);
        assertFalse(hintShows(choice(exam, 1)));
        assertEquals(2f, object("BlueBall").getLocation().y, 1e-4f);
    }

    @Test
    public void aChoiceWhoseLongWordWrapsOntoTheNextLineIsMade() throws Exception {
        File scenes = new File(project, "Scenes.dat");
        // Swaps the text "The+ball" for a longer text that has to wrap onto another line, and
        // writes the file back before the panel is built from it.
        Files.write(scenes.toPath(), new String(Files.readAllBytes(scenes.toPath()), StandardCharsets.UTF_8)
                .replace("The+ball", "A+counterclockwise+turn").getBytes(StandardCharsets.UTF_8));
        ModelNode exam = buildDirectly();
        // All three choices are still built.
        assertEquals(3, exam.getModel().getChildren().stream().filter(c -> c instanceof ExamChoiceChoiceNode).count());
    }

    @Test
    public void takingBackARightAnswerIsAnError() throws Exception {
        ModelNode exam = buildDirectly();
        Vector3f front = new Vector3f(0, 0, 0);
        // A second tap on the selected right answer takes it back; this counts as an error, so the
        // ball goes to 0.5.
        tap(exam, 1, front);
        tap(exam, 1, front);
        assertFalse(choice(exam, 1).getIsSelected());
        assertEquals(0.5f, object("BlueBall").getLocation().y, 1e-4f);
    }

    @Test
    public void aTapBesideTheChoicesPicksNothing() throws Exception {
        ModelNode exam = buildDirectly();
        Node title = (Node) exam.getModel().getChild("topBarNode");
        Vector3f from = new Vector3f(0, 0, 0);
        // Neither a ray to the title nor a ray straight back along +z, away from the panel, hits a
        // choice, and the ball stays at 1.
        assertFalse(ExamChoicePicker.pick(new Ray(from, title.getWorldTranslation().subtract(from).normalizeLocal())));
        assertFalse(ExamChoicePicker.pick(new Ray(from, new Vector3f(0, 0, 1))));
        assertEquals(1f, object("BlueBall").getLocation().y, 1e-4f);
    }

    @Test
    public void examTriggerTakesOnlyTheExamItNames() throws Exception {
        ModelNode exam = buildDirectly();
        EventsObject right = null;
        for (EventsObject event : GlobalData.eventObjList) {
            if (event.getIdentifier().equals("QuizRight")) {
                right = event;
            }
        }
        // A trigger value of "OtherQuiz" does not match the exam named "Quiz", so the event does
        // not run.
        TriggerCorrect.checkCondition(right, new TriggerObject("Event.Trigger.Exam.Correct", "OtherQuiz"), exam);
        assertEquals(1f, object("BlueBall").getLocation().y, 1e-4f);
        // The same event with an empty trigger value does run for this exam.
        TriggerCorrect.checkCondition(right, new TriggerObject("Event.Trigger.Exam.Correct", ""), exam);
        assertEquals(2f, object("BlueBall").getLocation().y, 1e-4f);
    }
}
