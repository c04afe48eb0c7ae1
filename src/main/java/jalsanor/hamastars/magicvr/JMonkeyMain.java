/*
 * Hosts a jME application that builds the scene held in GlobalData.currentScenes and plays it
 * frame by frame. Lifecycle callbacks keep GlobalSetting.currentActivity pointing here and clear
 * GlobalData.jmonkeyApp on destroy. simpleInitApp publishes the engine's asset manager, camera and
 * application through GlobalData before startScene empties the shared lists and rebuilds models,
 * groups, lights and players, then classifies triggers and fires Enter events. Each simpleUpdate
 * advances the millisecond clock, updates listed models, lights and players, moves the camera and
 * steps physics before checking triggers and timers.
 */
package jalsanor.hamastars.magicvr;

import android.os.Bundle;

import com.jme3.app.AndroidHarness;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppState;
import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.light.Light;
import com.jme3.light.PointLight;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Event.Action.UI.SceneTimer;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Singleton;
import jalsanor.hamastars.magicvr.XmlParser.Object.GroupXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.LightXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ModelXmlObject;

/**
 * The scene activity: hosts SceneApplication, which plays GlobalData.currentScenes (read by
 * MainActivity) for the players in GlobalData.playerList.
 */
public class JMonkeyMain extends AndroidHarness {

    public JMonkeyMain() {
        // AndroidHarness builds the application from this class name, so SceneApplication needs a
        // public no-argument constructor.
        appClass = SceneApplication.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so code run while the harness starts already finds this
        // activity.
        GlobalSetting.currentActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so the shared reference points back here after another screen
        // has set it.
        GlobalSetting.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this is null, RuntimeModel places runtime objects directly instead of enqueueing
        // them on a finished application.
        GlobalData.jmonkeyApp = null;
    }

    /**
     * The scene: its models under the normal root, its lights, the players under the supported
     * root, the camera at the self player's head; every frame advances the clock, runs the
     * behaviours of the models on GlobalData.requireUpdateObjectList and checks the time and
     * collision triggers and the timers.
     */
    public static class SceneApplication extends SimpleApplication {
        private double elapsedSeconds = 0;

        public SceneApplication() {
            // An empty state list starts SimpleApplication without its default states, such as the
            // fly camera and statistics display.
            super(new AppState[0]);
        }

        @Override
        public void simpleInitApp() {
            // Assigned before startScene, because Model.createModel and its helpers read
            // GlobalData.assetManager.
            GlobalData.jmonkeyApp = this;
            GlobalData.assetManager = assetManager;
            GlobalData.cam = cam;
            assetManager.registerLocator("", AndroidLocator.class);
            // Lets scene model paths resolve relative to the project folder.
            assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);
            startScene();
        }

        /**
         * Builds GlobalData.currentScenes in place of the scene played before (Storyboard.Change
         * and Reset come here too), starts its clock at 0, registers its time and collision
         * events and fires its Storyboard.Enter events.
         */
        public void startScene() {
            rootNode.detachAllChildren();
            // The light list is cloned so removing lights does not change the list being iterated.
            for (Light light : rootNode.getLocalLightList().clone()) {
                rootNode.removeLight(light);
            }
            // Zeroing both clocks gives TimeTrigger a fresh window: a TimeElapsed Value of 2 fires
            // on the first frame where previous < 2000 <= now.
            elapsedSeconds = 0;
            GlobalData.elapsedTime = 0;
            GlobalData.previousElapsedTime = 0;
            GlobalData.tpf = 0;
            // Must run before objectList.clear, since it finds the videos through that list.
            releaseVideos();
            GlobalData.objectList.clear();
            GlobalData.groupObjectList.clear();
            GlobalData.lightList.clear();
            GlobalData.requireUpdateObjectList.clear();

            Node scene = GlobalData.currentScenes;
            scene.detachAllChildren();
            GlobalData.supportedNode = new Node("supportedNode");
            GlobalData.normalNode = new Node("normalNode");
            GlobalData.physicalNode = new Node("physicalNode");
            scene.attachChild(GlobalData.supportedNode);
            scene.attachChild(GlobalData.normalNode);
            scene.attachChild(GlobalData.physicalNode);
            rootNode.attachChild(scene);

            for (ModelXmlObject object : GlobalData.currentScenes.scenesObj.getModelList()) {
                ModelNode modelNode = Model.createModel(object.getObjectType(), object.getFilePath(),
                        object.getIdentifier(), object.getLocation(), null);
                // Null means an unknown type or an unreadable file; skipping it keeps the rest of
                // the scene loading.
                if (modelNode == null) {
                    continue;
                }
                modelNode.setRotation(object.getRotation());
                modelNode.setScale(object.getScale());
                modelNode.setObjectColor(object.getColor());
                // Any value except "N", including null, leaves the model visible.
                modelNode.setIsVisible(!"N".equals(object.getIsVisible()));
                GlobalData.normalNode.attachChild(modelNode);
                GlobalData.objectList.add(modelNode);
            }
            for (GroupXmlObject group : GlobalData.currentScenes.scenesObj.getGroupList()) {
                List<ModelNode> members = new ArrayList<ModelNode>();
                for (ModelNode modelNode : GlobalData.objectList) {
                    // Members are matched by identifier against models actually created, so
                    // entries that failed to load are simply absent.
                    if (group.getMemberList().contains(modelNode.getIdentifier())) {
                        members.add(modelNode);
                    }
                }
                GlobalData.groupObjectList.put(new GroupNode(group.getIdentifier(), "Y".equals(group.getIsCombineAll())), members);
            }
            for (LightXmlObject object : GlobalData.currentScenes.scenesObj.getLightList()) {
                Light light;
                if ("Directional".equals(object.getType())) {
                    light = new DirectionalLight(object.getDirection().normalize());
                } else if ("Point".equals(object.getType())) {
                    light = new PointLight(object.getLocation());
                } else {
                    // Any type other than Directional or Point, including null, becomes an ambient
                    // light.
                    light = new AmbientLight();
                }
                light.setColor(object.getColor());
                rootNode.addLight(light);
                GlobalData.lightList.add(new LightNode(object.getIdentifier(), light));
            }
            for (PlayerObject player : GlobalData.playerList) {
                GlobalData.supportedNode.attachChild(player.getPlayerNode());
            }
            placeCamera();
            // Singletons and timers are reset before triggers are classified, so Enter events
            // start from empty state.
            Singleton.reset();
            SceneTimer.clear();
            TriggerEventBased.classifyTrigger();
            // Fired last, once every model, light and player is in place for its actions.
            TriggerEventBased.checkTrigger("Event.Trigger.Storyboard.Enter");
        }

        @Override
        public void simpleUpdate(float tpf) {
            // Seconds accumulate as a double and are truncated to milliseconds; 1.9996 s gives
            // 1999 ms.
            elapsedSeconds += tpf;
            GlobalData.tpf = tpf;
            // The old value is copied first so TimeTrigger checks the window (previous, now].
            GlobalData.previousElapsedTime = GlobalData.elapsedTime;
            GlobalData.elapsedTime = (long) (elapsedSeconds * 1000);
            // Iterates a copy because updates may add to or remove from the shared list.
            for (ModelNode modelNode : new ArrayList<ModelNode>(GlobalData.requireUpdateObjectList)) {
                modelNode.update(tpf);
            }
            for (LightNode lightNode : GlobalData.lightList) {
                lightNode.update(tpf);
            }
            for (PlayerObject player : GlobalData.playerList) {
                player.update(tpf);
            }
            // Placed after player updates so the camera follows this frame's head pose.
            placeCamera();
            GlobalData.physicsSpace.update(tpf);
            // Triggers run after physics so they see this frame's positions.
            TriggerEventBased.checkRepeatedlyTrigger();
            SceneTimer.update();
        }

        /** The scene's videos let go of their players as the scene closes. */
        @Override
        public void destroy() {
            // Videos let go of their players before the engine shuts down.
            releaseVideos();
            super.destroy();
        }

        private static void releaseVideos() {
            for (ModelNode modelNode : GlobalData.objectList) {
                if (modelNode instanceof VideoNode) {
                    ((VideoNode) modelNode).release();
                }
            }
        }

        /** The camera looks out of the self player's head. */
        private void placeCamera() {
            // Without a self player the camera keeps its last position.
            if (GlobalData.selfPlayer == null) {
                return;
            }
            ModelNode head = GlobalData.selfPlayer.getPlayerNode().getHeadNode();
            cam.setLocation(head.getWorldTranslation());
            cam.setRotation(head.getWorldRotation());
        }
    }
}
