package jalsanor.hamastars.magicvr.Object;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateList;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

/**
 * A scene object: a node named by its identifier holding the shape or model in its child "model"
 * and a speech-bubble node, with the behaviours that run on it every frame.
 */
public class ModelNode extends Node {
    protected boolean isActive = true;
    /** The node whose model places what this node makes: itself. */
    protected ModelNode modelNode = this;
    private boolean isPhysicalEnabled = false;
    private float life = -1;
    private String disappearEffect = "";
    private String identifier = "";
    private String objectType = "";
    private String filePath = "";
    private Node model = new Node("model");
    private Node conversationNode = new Node("conversation");
    private HashMap<Geometry, Material> materialHashMap = new HashMap<Geometry, Material>();
    private RepeatedlyUpdateList behaviours = new RepeatedlyUpdateList();

    public ModelNode() {
        attachChild(model);
        attachChild(conversationNode);
    }

    public ModelNode(String identifier, String objectType) {
        this();
        this.identifier = identifier;
        this.objectType = objectType;
        setName(identifier);
    }

    public String getIdentifier() { return identifier; }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
        setName(identifier);
    }

    /** Whether the object does its own work (a spawner spawns); Object.Trigger.Active sets it. */
    public void setIsActive(boolean isActive) { this.isActive = isActive; }

    public String getObjectType() { return objectType; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public Node getModel() { return model; }

    public Node getConversationNode() { return conversationNode; }

    public boolean getIsVisible() { return getCullHint() != Spatial.CullHint.Always; }

    public void setIsVisible(boolean isVisible) { setCullHint(isVisible ? Spatial.CullHint.Inherit : Spatial.CullHint.Always); }

    public void setLocation(Vector3f location) { setLocalTranslation(location); }

    public Vector3f getLocation() { return getLocalTranslation(); }

    public void setRotation(Quaternion rotation) { setLocalRotation(rotation); }

    public Quaternion getRotation() { return getLocalRotation(); }

    public void setScale(Vector3f scale) { setLocalScale(scale); }

    public Vector3f getScale() { return getLocalScale(); }

    /** Whether the model takes part in physics (its body is in GlobalData.physicsRigidBodylMap). */
    public boolean getIsPhysicalEnabled() { return isPhysicalEnabled; }

    public void setIsPhysicalEnabled(boolean isPhysicalEnabled) { this.isPhysicalEnabled = isPhysicalEnabled; }

    /** The world root the object stands under when it is on its own: physical or normal. */
    public Node getParentNode() { return isPhysicalEnabled ? GlobalData.physicalNode : GlobalData.normalNode; }

    /** Whether the object now stands inside its combined group (under the group's model). */
    public boolean getIsCombined() { return getParent() != null && getParent().getParent() instanceof GroupNode; }

    public void setScale(float scale) { setLocalScale(scale); }

    /** The seconds the object has left; -1 for endless. */
    public float getLife() { return life; }

    public void setLife(float life) { this.life = life; }

    /** The effect the object leaves with when its life ends ("" for none). */
    public String getDisappearEffect() { return disappearEffect; }

    public void setDisappearEffect(String disappearEffect) { this.disappearEffect = disappearEffect; }

    public HashMap<Geometry, Material> getMaterialHashMap() { return materialHashMap; }

    /**
     * Gives every geometry of the model a lit material of this colour (see-through when alpha < 1).
     */
    public void setObjectColor(ColorRGBA color) {
        List<Geometry> geometries = new ArrayList<Geometry>();
        collectGeometries(model, geometries);
        for (Geometry geometry : geometries) {
            Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Light/Lighting.j3md");
            material.setBoolean("UseMaterialColors", true);
            material.setColor("Diffuse", color.clone());
            material.setColor("Ambient", color.clone());
            material.setColor("Specular", ColorRGBA.White.clone());
            if (color.a < 1) {
                material.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
                geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
            }
            geometry.setMaterial(material);
            materialHashMap.put(geometry, material);
        }
    }

    private static void collectGeometries(Spatial spatial, List<Geometry> out) {
        if (spatial instanceof Geometry) {
            out.add((Geometry) spatial);
        } else if (spatial instanceof Node) {
            for (Spatial child : ((Node) spatial).getChildren()) {
                collectGeometries(child, out);
            }
        }
    }

    public List<RepeatedlyUpdateBasedObject> getRepeatedlyUpdateList() { return behaviours.getRepeatedlyUpdateList(); }

    public List<RepeatedlyUpdateBasedObject> getNewRepeatedlyUpdateList() { return behaviours.getNewRepeatedlyUpdateList(); }

    public List<RepeatedlyUpdateBasedObject> getDeletedRepeatedlyUpdateList() { return behaviours.getDeletedRepeatedlyUpdateList(); }

    /** The behaviour starts with the next frame. */
    public void addRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) {
        behaviours.getNewRepeatedlyUpdateList().add(object);
        jalsanor.hamastars.magicvr.Utility.Utility.addModelIntoRequireUpdateObjectList(this);
    }

    /** The behaviour stops with the next frame. */
    public void removeRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) {
        behaviours.getDeletedRepeatedlyUpdateList().add(object);
    }

    /** One frame, counting the life down. */
    public void update(float tpf) {
        update(tpf, true);
    }

    /**
     * One frame: takes in the added and removed behaviours, then runs each. With isLifeCounted,
     * an object with a life loses tpf of it, and when it runs out the object leaves the world,
     * playing its disappear effect where it stood.
     */
    public void update(float tpf, boolean isLifeCounted) {
        behaviours.update();
        if (isLifeCounted && life != -1) {
            life = Math.max(0, life - tpf);
            if (life == 0) {
                BasedEffectNode effect = BasedEffectNode.createEffect(disappearEffect, getWorldScale().x);
                if (effect != null) {
                    effect.setLocalTranslation(getWorldTranslation());
                    effect.play();
                }
                ModelUtility.removeFromWorld(this);
            }
        }
    }
}
