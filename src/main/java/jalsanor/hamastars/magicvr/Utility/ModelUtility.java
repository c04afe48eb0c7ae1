package jalsanor.hamastars.magicvr.Utility;

import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;

/**
 * Helpers on scene models: stopping their timed behaviours, their materials and physics.
 */
public class ModelUtility {
    /** Stops every move of the model. */
    public static void stopMovingBehavior(ModelNode node) {
        stopMovingBehavior(node, null);
    }

    /** Stops the model's moves but those of the class named keepClassName. */
    public static void stopMovingBehavior(ModelNode node, String keepClassName) {
        stopBehavior(node, WalkWithVector.class, keepClassName);
    }

    /** Stops every timed turn of the model. */
    public static void stopRotateBehavior(ModelNode node) {
        stopRotateBehavior(node, null);
    }

    /** Stops the model's timed turns but those of the class named keepClassName. */
    public static void stopRotateBehavior(ModelNode node, String keepClassName) {
        stopBehavior(node, ModelRotation.class, keepClassName);
    }

    /** Stops every timed scaling of the model. */
    public static void stopScaleBehavior(ModelNode node) {
        stopScaleBehavior(node, null);
    }

    /** Stops the model's timed scalings but those of the class named keepClassName. */
    public static void stopScaleBehavior(ModelNode node, String keepClassName) {
        stopBehavior(node, ModelScale.class, keepClassName);
    }

    private static void stopBehavior(ModelNode node, Class<?> kind, String keepClassName) {
        List<RepeatedlyUpdateBasedObject> running = new ArrayList<RepeatedlyUpdateBasedObject>(node.getRepeatedlyUpdateList());
        running.addAll(node.getNewRepeatedlyUpdateList());
        for (RepeatedlyUpdateBasedObject object : running) {
            if (kind.isInstance(object) && !object.getClass().getName().equals(keepClassName)) {
                node.getNewRepeatedlyUpdateList().remove(object);
                node.removeRepeatedlyUpdateObject(object);
            }
        }
    }

    /**
     * Lets go of the model when a hand holds it. The single-player build has no handsets, so a
     * model is never held and stays where it is.
     */
    public static void removeFromHandset(ModelNode node) {
    }

    /** Puts the model's physics body where the model is now (re-attaching its physics control). */
    public static void resetModelCollisionBody(ModelNode node) {
        Control control = GlobalData.physicsRigidBodylMap.get(node);
        if (control != null) {
            node.removeControl(control);
            node.addControl(control);
        }
    }

    /**
     * Puts every geometry under the model with its current material into out (withChildren:
     * the whole tree, otherwise the model node's own geometries); geometries in skipList are
     * left out.
     */
    public static void getMaterialArrayOfSpatial(String filePath, ModelNode node, HashMap<Geometry, Material> out, boolean withChildren, List<Geometry> skipList) {
        collect(node.getModel(), out, withChildren, skipList);
    }

    private static void collect(Node parent, HashMap<Geometry, Material> out, boolean withChildren, List<Geometry> skipList) {
        for (Spatial child : parent.getChildren()) {
            if (child instanceof Geometry) {
                if ((skipList == null || !skipList.contains(child)) && ((Geometry) child).getMaterial() != null) {
                    out.put((Geometry) child, ((Geometry) child).getMaterial());
                }
            } else if (withChildren && child instanceof Node) {
                collect((Node) child, out, true, skipList);
            }
        }
    }

    /** Stops every behaviour running on the model, so that a new state is not overwritten. */
    public static void resetState(ModelNode node) {
        node.getDeletedRepeatedlyUpdateList().addAll(node.getRepeatedlyUpdateList());
        node.getNewRepeatedlyUpdateList().clear();
    }

    /** Takes the model out of physics: its control leaves the model and the map. */
    public static void removeModelPhysics(ModelNode node) {
        Control control = GlobalData.physicsRigidBodylMap.remove(node);
        if (control != null) {
            node.removeControl(control);
        }
        node.setIsPhysicalEnabled(false);
    }

    /** Takes the model out of the scene and of every list that holds it. */
    public static void removeFromWorld(ModelNode node) {
        resetState(node);
        removeModelPhysics(node);
        node.removeFromParent();
        GlobalData.objectList.remove(node);
        GlobalData.requireUpdateObjectList.remove(node);
        GlobalData.destructibleList.remove(node);
        GlobalData.nonPhysicalObjectList.remove(node);
        GlobalData.invisibleObjectList.remove(node);
        GlobalData.physicalObjectList.remove(node);
    }
}
