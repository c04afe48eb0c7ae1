package jalsanor.hamastars.magicvr.Utility;

import android.os.Environment;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;
import com.jme3.scene.control.Control;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsanor.hamastars.magicvr.Network.Client.Client;
import jalsanor.hamastars.magicvr.Network.MultiPlayerRoom;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Object.ScenesNode;
import jalsanor.hamastars.magicvr.Object.Video.StereoMediaLoader;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ProjectObject;

/**
 * The VR player's shared state: the project, its players, the scene content the parsers read and
 * the jME handles JMonkeyMain fills.
 */
public class GlobalData {
    /**
     * The project folder (Index.dat, the scenes and player files and their resources). A setting:
     * by default the folder MagicVR on the device's shared storage, where a user copies a project.
     */
    public static String projectPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "MagicVR";
    /** Index.dat's content. */
    public static ProjectObject projectObject = null;

    public static List<PlayerObject> playerList = new ArrayList<PlayerObject>();
    public static PlayerObject selfPlayer = null;
    public static String playerID = null;

    public static Client client = null;
    public static boolean isConnectingError = false;
    public static ConstantValue.GameState currentGameState = ConstantValue.GameState.SINGLE_PLAYER;
    public static MultiPlayerRoom multiPlayerRoom = null;

    /** The scene being played: its settings and the nodes under it. */
    public static ScenesNode currentScenes = null;
    public static List<ModelNode> objectList = new ArrayList<ModelNode>();
    public static Map<GroupNode, List<ModelNode>> groupObjectList = new HashMap<GroupNode, List<ModelNode>>();
    public static Map<String, SoundResource> soundResourceList = new HashMap<String, SoundResource>();
    public static List<LightNode> lightList = new ArrayList<LightNode>();
    /** Models whose behaviours JMonkeyMain runs every frame. */
    public static List<ModelNode> requireUpdateObjectList = new ArrayList<ModelNode>();

    /** The frame clock: milliseconds since the scene started, the last frame's value and the last frame's length in seconds. */
    public static long elapsedTime = 0;
    public static long previousElapsedTime = 0;
    public static float tpf = 0;

    public static Application jmonkeyApp = null;
    public static AssetManager assetManager = null;
    public static Camera cam = null;
    /** Effects and helpers, ordinary objects, and objects that take part in physics. */
    public static Node supportedNode = null;
    public static Node normalNode = null;
    public static Node physicalNode = null;
    /** The physics control of each model that takes part in physics. */
    public static Map<ModelNode, Control> physicsRigidBodylMap = new HashMap<ModelNode, Control>();

    /** The scene's events, as the scenes file lists them. */
    public static List<EventsObject> eventObjList = new ArrayList<EventsObject>();
    /** The members of each group event, and of each sequence group event in the order they run. */
    public static Map<EventsObject, List<EventsObject>> groupEventList = new HashMap<EventsObject, List<EventsObject>>();
    public static Map<EventsObject, List<EventsObject>> sequenceGroupEventList = new HashMap<EventsObject, List<EventsObject>>();

    /** The events whose run waits for objects being created (by the event's identifier). */
    public static List<String> pausedEventList = new ArrayList<String>();
    /** The objects just created, by identifier, until their creator has placed them. */
    public static HashMap<String, ModelNode> createdModelNodeList = new HashMap<String, ModelNode>();
    /** The objects a hit destroys, those kept out of physics, the hidden ones and those in physics. */
    public static List<ModelNode> destructibleList = new ArrayList<ModelNode>();
    public static List<ModelNode> nonPhysicalObjectList = new ArrayList<ModelNode>();
    public static List<ModelNode> invisibleObjectList = new ArrayList<ModelNode>();
    public static List<ModelNode> physicalObjectList = new ArrayList<ModelNode>();
    /** The scene's 360-degree video, and its stereo feed when the scene's video is stereo. */
    public static VideoNode equirectangularVideo = null;
    public static StereoMediaLoader stereoMediaLoader = null;
    /** The effects EffectType.Create made, by name. */
    public static Map<String, jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode> effectList = new HashMap<String, jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode>();
    /** The physics world of the models with a rigid body; JMonkeyMain steps it every frame. */
    public static com.jme3.bullet.PhysicsSpace physicsSpace = new com.jme3.bullet.PhysicsSpace();
    /** The scene's variables (its Variable elements) and the player's score. */
    public static List<jalsanor.hamastars.magicvr.Variable.VariableObject> variableList = new ArrayList<jalsanor.hamastars.magicvr.Variable.VariableObject>();
    public static float score = 0;
}
