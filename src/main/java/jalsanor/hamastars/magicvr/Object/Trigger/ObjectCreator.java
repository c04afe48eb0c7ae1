/*
 * Spawns copies of models around its own model at intervals while it is active. The constructor
 * copies settings from a MaterialObject, puts each min/max pair in order, picks the first interval
 * and registers for per-frame updates when any type is set. Each update starts a background thread
 * that checks wall-clock time against the interval under a lock. When the interval has passed, the
 * thread requests quantity models at random points near the creator, each tagged with a fresh UUID
 * and its own CreatedHandler. The handler runs on the main thread, takes the finished node out of
 * GlobalData.createdModelNodeList, and queues scene-thread work that sets its scale, life,
 * disappear effect and either gravity physics or a straight walk.
 */
package jalsanor.hamastars.magicvr.Object.Trigger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.ModifiedCore.RigidBodyControl;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class ObjectCreator extends ModelNode{
    private static final String TAG = "ObjectCreator";
    private String[] createObjectTypeList = null;
    private String[] createObjectFilePathList = null;
    private int quantity = 1;
    /**
     * The "Y"/"N" flags here and below are switched on only by the exact string "Y".
     */
    private String repeatedRandom = "N";
    private float repeatedTime = 3.0f;
    private float minRepeatedTime = 2.0f;
    private float maxRepeatedTime = 3.0f;
    private String life = "Y";
    private float minLifeTime = 3.0f;
    private float maxLifeTime = 4.0f;
    private float minScale = 1.0f;
    private float maxScale = 1.0f;
    private String disappearEffect = "";
    private String isGravitational = "N";
    private float weight = 0.0f;
    private float gravity = 0.0f;
    private float thrust = 0.0f;
    private float speed = 1.0f;
    /**
     * Wall-clock milliseconds of the last spawn, compared with createObjectInterval, which is in
     * seconds.
     */
    private long latestActTime = -1;
    private float createObjectInterval = 0;

    public ObjectCreator(MaterialObject materialObject){
        // Types and file paths are paired by position after splitting on ';'. The index is drawn
        // from the type list, so the path list needs at least as many entries (empty ones are kept).
        createObjectTypeList = materialObject.getCreateObjectType().split(";");
        // The limit -1 keeps trailing empty strings, so the path text "x.obj;" gives two entries,
        // while the type text "A;" without it gives only ["A"].
        createObjectFilePathList = materialObject.getCreateObjectFilePath().split(";", -1);
        quantity = materialObject.getQuantity();
        repeatedRandom = materialObject.getRepeatedRandom();
        repeatedTime = materialObject.getRepeatedTime();
        minRepeatedTime = materialObject.getMinRepeatedTime();
        maxRepeatedTime = materialObject.getMaxRepeatedTime();
        // Swapping keeps min <= max, so the draws min + random * (max - min) below stay within the
        // range; for example, 5 and 2 become 2 and 5.
        if (minRepeatedTime > maxRepeatedTime) {
            float tmpTime = maxRepeatedTime;
            maxRepeatedTime = minRepeatedTime;
            minRepeatedTime = tmpTime;
        }
        life = materialObject.getLife();
        minLifeTime = materialObject.getMinLifeTime();
        maxLifeTime = materialObject.getMaxLifeTime();
        if (minLifeTime > maxLifeTime) {
            float tmpTime = maxLifeTime;
            maxLifeTime = minLifeTime;
            minLifeTime = tmpTime;
        }
        minScale = materialObject.getMinScale();
        maxScale = materialObject.getMaxScale();
        if (minScale > maxScale) {
            float tmpTime = maxScale;
            maxScale = minScale;
            minScale = tmpTime;
        }
        disappearEffect = materialObject.getDisappearEffect();
        isGravitational = materialObject.getIsGravitational();
        weight = materialObject.getTriggerWeight();
        gravity = materialObject.getTriggerGravity();
        thrust = materialObject.getThrust();
        speed = materialObject.getSpeed();
        // The clock starts at construction, so the first spawn comes one interval after creation
        // rather than at once.
        latestActTime = new Date().getTime();

        if (repeatedRandom.equals("Y")) {
            // With min 2 and max 3, the interval falls in [2, 3) seconds.
            createObjectInterval = (float) (minRepeatedTime + Math.random() * (maxRepeatedTime - minRepeatedTime));
        } else {
            createObjectInterval = repeatedTime;
        }

        if(materialObject.getTriggerIsEnabled().equals("Y")){
            isActive = true;
        }else{
            isActive = false;
        }

        // With no types configured, this constructor does not register the creator for updates.
        if(!materialObject.getCreateObjectType().equals("")){
            Utility.addModelIntoRequireUpdateObjectList(this);
        }
    }

    @Override
    public void update(float tpf){
        super.update(tpf, false);
        if(isActive){
            // A thread starts on every active frame; most of them find the interval not yet passed
            // and do nothing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Boolean createObject = false;
                    long endTime = new Date().getTime();
                    // The lock makes the check and reset one step. Of threads from frames close
                    // together, only the first to see the interval passed spawns, because it moves
                    // latestActTime to now. With a 3 s interval, a thread at 3016 ms resets the
                    // time, and one at 3032 ms then sees only 16 ms.
                    synchronized (ObjectCreator.this) {
                    if ((endTime - latestActTime) >= (createObjectInterval * 1000f)) {
                        latestActTime = endTime;
                        createObject = true;
                        if (repeatedRandom.equals("Y")) {
                            createObjectInterval = (float) (minRepeatedTime + Math.random() * (maxRepeatedTime - minRepeatedTime));
                        } else {
                            createObjectInterval = repeatedTime;
                        }
                    }
                    }

                    if (createObject) {
                        for (int i = 0; i < quantity; i++) {
                            float sideLength = -0.5f;
                            // Each axis is -0.5 + random in [0, 1), giving [-0.5, 0.5). This is a
                            // unit cube centred on the creator's local origin, which localToWorld
                            // then scales, rotates and moves into world space.
                            float length_X = sideLength + (float) (Math.random());
                            float length_Y = sideLength + (float) (Math.random());
                            float length_Z = sideLength + (float) (Math.random());
                            final Vector3f localVector = new Vector3f(length_X, length_Y, length_Z);
                            Vector3f realVector = new Vector3f();
                            modelNode.getModel().localToWorld(localVector, realVector);

                            // floor(random * length) gives a uniform index; with 3 types, random
                            // 0.7 gives 2.1, so index 2.
                            int index = (int) Math.floor(Math.random() * createObjectTypeList.length);
                            String type = createObjectTypeList[index];
                            String filePath = createObjectFilePathList[index];
                            // handleMessage later looks nodes up in this map by the id made below.
                            if (GlobalData.createdModelNodeList == null) {
                                GlobalData.createdModelNodeList = new HashMap<String, ModelNode>();
                            }
                            // A fresh UUID per request lets each handler pick out its own node
                            // when spawns run at the same time.
                            String modelNodeID = UUID.randomUUID().toString();
                            CreatedHandler createdHandler = new CreatedHandler();
                            createdHandler.modelID = modelNodeID;
                            Model.createModel(type, filePath, modelNodeID, realVector, createdHandler);
                        }
                    }
                }
            }).start();
        }

    }

    public class CreatedHandler extends Handler{
        private String modelID = "";

        /** The spawning thread has no Looper, so messages come on the main thread. */
        public CreatedHandler() {
            // Handler messages for the spawning thread are delivered on the main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            ModelNode createdModelNode = null;
            // Linear scan for this handler's id. The loop breaks right after removing the entry,
            // so the iterator is never advanced past a change to the HashMap.
            Iterator<String> modelNodeIt = GlobalData.createdModelNodeList.keySet().iterator();
            while (modelNodeIt.hasNext()){
                String modelID = modelNodeIt.next();
                if(modelID.equals(this.modelID)) {
                    createdModelNode = GlobalData.createdModelNodeList.get(modelID);
                    GlobalData.createdModelNodeList.remove(modelID);
                    break;
                }
            }
            // When no node is stored under this id, the message is ignored.
            if (createdModelNode != null) {
                final ModelNode cloneTmpModelNode = createdModelNode;
                GlobalData.jmonkeyApp.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        // The scale is drawn uniformly from [minScale, maxScale).
                        cloneTmpModelNode.setScale((float) (minScale + (maxScale - minScale) * Math.random()));
                        cloneTmpModelNode.setDisappearEffect(disappearEffect);
                        if (life.equals("Y")) {
                            cloneTmpModelNode.setLife((float) (minLifeTime + Math.random() * (maxLifeTime - minLifeTime)));
                            Utility.addModelIntoRequireUpdateObjectList(cloneTmpModelNode);
                        } else {
                            // Life -1 is used when life is off; the walk check below accepts it as
                            // well as positive lives.
                            cloneTmpModelNode.setLife(-1);
                        }

                        // Any physics the created model came with is cleared first; only the
                        // gravitational branch adds a new body.
                        cloneTmpModelNode.setIsPhysicalEnabled(false);
                        ModelUtility.removeModelPhysics(cloneTmpModelNode);
                        if (isGravitational.equals("Y")) {
                            cloneTmpModelNode.setIsPhysicalEnabled(true);
                            RigidBodyControl physics = new RigidBodyControl(weight);
                            cloneTmpModelNode.addControl(physics);
                            GlobalData.physicsSpace.add(physics);
                            // Gravity points along -Y. The launch velocity follows the creator's
                            // forward axis (its rotation applied to UNIT_Z) with speed max(0,
                            // thrust - weight). Thrust 10 with weight 4 launches at 6; thrust 3
                            // with weight 4 gives 0, so the node just falls.
                            physics.setGravity(new Vector3f(0, -gravity, 0));
                            // The rotation is read when this queued task runs, not when the spawn
                            // was requested.
                            Quaternion currentRotationValue = modelNode.getModel().getWorldRotation();
                            physics.setLinearVelocity(currentRotationValue.mult(Vector3f.UNIT_Z).mult(Math.max(0, thrust - weight)));
                            GlobalData.physicsRigidBodylMap.put(cloneTmpModelNode, physics);
                            // The node is reparented under normalNode and moved from the other
                            // object lists into physicalObjectList. The contains check keeps it
                            // from being added twice.
                            cloneTmpModelNode.removeFromParent();
                            GlobalData.normalNode.attachChild(cloneTmpModelNode);
                            if(GlobalData.destructibleList.contains(cloneTmpModelNode)) {
                                GlobalData.destructibleList.remove(cloneTmpModelNode);
                            }
                            if(GlobalData.nonPhysicalObjectList.contains(cloneTmpModelNode)) {
                                GlobalData.nonPhysicalObjectList.remove(cloneTmpModelNode);
                            }
                            if(GlobalData.invisibleObjectList.contains(cloneTmpModelNode)) {
                                GlobalData.invisibleObjectList.remove(cloneTmpModelNode);
                            }
                            if(!GlobalData.physicalObjectList.contains(cloneTmpModelNode)) {
                                GlobalData.physicalObjectList.add(cloneTmpModelNode);
                            }
                        }else if(speed > 0 && ((cloneTmpModelNode.getLife() > 0) || cloneTmpModelNode.getLife() == -1)) {
                            WalkWithVector walkWithVector = new WalkWithVector();
                            walkWithVector.setDuration(-1);
                            walkWithVector.setModelNode(cloneTmpModelNode);
                            Quaternion currentRotationValue = modelNode.getModel().getWorldRotation();
                            walkWithVector.setMovingDirection(currentRotationValue.mult(Vector3f.UNIT_Z));
                            walkWithVector.setSpeed(speed);
                            cloneTmpModelNode.addRepeatedlyUpdateObject(walkWithVector);
                        }
                    }
                });
            }
        }
    }
}
