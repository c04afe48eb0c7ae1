package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.InputManager;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * How the user answers an exam: a tap on the screen (jME passes a touch on as the left mouse
 * button) picks what lies under it, along the camera's ray through the tapped point. When the
 * nearest visible thing there is an exam choice, that choice is picked; when it is a topic play
 * button, the topic sound plays.
 */
public class ExamChoicePicker implements ActionListener {
    private static final String MAPPING = "ExamChoicePick";

    /** Starts listening for taps, once for the application; a scene without input has none. */
    public static void listen() {
        InputManager inputManager = GlobalData.jmonkeyApp == null ? null : GlobalData.jmonkeyApp.getInputManager();
        if (inputManager != null && !inputManager.hasMapping(MAPPING)) {
            inputManager.addMapping(MAPPING, new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
            inputManager.addListener(new ExamChoicePicker(), MAPPING);
        }
    }

    /** The tap is taken when the finger lifts. */
    @Override
    public void onAction(String name, boolean isPressed, float tpf) {
        if (!isPressed) {
            Vector2f point = GlobalData.jmonkeyApp.getInputManager().getCursorPosition();
            Vector3f near = GlobalData.cam.getWorldCoordinates(point, 0);
            Vector3f far = GlobalData.cam.getWorldCoordinates(point, 1);
            pick(new Ray(near, far.subtractLocal(near).normalizeLocal()));
        }
    }

    /**
     * Picks the choice or play button that is the nearest visible thing of the scene along ray;
     * false when that is something else or nothing.
     */
    public static boolean pick(Ray ray) {
        CollisionResults results = new CollisionResults();
        GlobalData.currentScenes.collideWith(ray, results);
        for (CollisionResult result : results) {
            if (isHidden(result.getGeometry())) {
                continue;
            }
            for (Node node = result.getGeometry().getParent(); node != null; node = node.getParent()) {
                if (node instanceof ExamChoiceChoiceNode) {
                    ((ExamChoiceChoiceNode) node).pick();
                    return true;
                }
                if (node instanceof ExamVoiceTopicPlayButton) {
                    ((ExamVoiceTopicPlayButton) node).play();
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean isHidden(Spatial spatial) {
        for (; spatial != null; spatial = spatial.getParent()) {
            if (spatial.getCullHint() == Spatial.CullHint.Always) {
                return true;
            }
        }
        return false;
    }
}
