/*
 * Moves a model along a circle around a centre point on each update. act resolves the centre from
 * the location object and optional target node on every call, so a moving target moves the circle.
 * run flattens the centre into the orbit plane, converts speed and frame time into an angle,
 * rotates the model's offset from the centre, and writes the new position. "clockwise" and
 * "counterclockwise" orbit in the XZ plane, and "up" and "down" orbit in the YZ plane. The model's
 * height or X position stays fixed.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class SurroundLocation extends RepeatedlyUpdateBasedObject {

    private ModelNode modelNode=null;
    
    private ModelNode targetNode=null;
    
    /**
     * Must be set once a model and location are set, because run calls equals on it. Any string
     * other than the four handled ones leaves the position unchanged.
     */
    private String rotateDirection=null;
    
    /**
     * Distance travelled along the circle per second.
     */
    private float speed=0;
    
    private LocationObject locationObject=null;
    
    
    /**
     * constructor
     */
    public SurroundLocation() {
        reset();
    }
    
    public void reset() {
        modelNode=null;
        targetNode=null;
        rotateDirection=null;
        speed=0;
        locationObject=null;
    }
    
    @Override
    public void act() {
        super.act();
        //周回
        if (modelNode == null || locationObject == null) {
            return;
        }
        
        // The centre is recomputed on every call; if it cannot be resolved, this frame is skipped.
        Vector3f center=LocationAttr.getLocation(locationObject, targetNode);
        if (center == null) {
            return;
        }
        
        run(modelNode, center);
    }

    private void run(ModelNode actingNode, Vector3f center) {
        
        
        // For up and down, the model's x is copied into the centre so the radius is measured in
        // the YZ plane. Otherwise the y is copied, so the radius is measured in the XZ plane.
        if (rotateDirection.equals("up") || rotateDirection.equals("down")) {//YZ平面
            center.x = actingNode.getLocation().x;
        } else {
            center.y = actingNode.getLocation().y;
        }
        
        
        //中心からの距離を設定
        float radius=(float)(MathUtility.getDistance(center,actingNode.getLocation()));
        
        if (Float.isNaN(radius)) {
            return;
        }
        
        // A model at the centre has no circle, and a radius of zero would divide by zero below.
        if (radius == 0) {
            return;
        }
        
        // Angle = speed / circumference * 360 degrees * seconds, which equals speed * dt / radius
        // radians. Speed 2, radius 1 and 0.5 s between frames give 1 radian, about 57.3 degrees.
        double radians=Math.toRadians(speed / (2 * Math.PI * radius) * 360.0 * ((double)(GlobalData.elapsedTime - GlobalData.previousElapsedTime) / 1000.0));
        
        
        Vector3f movement=null;
        // Offset from the centre; it is rotated below and added back to the centre.
        Vector3f para=actingNode.getLocation().subtract(center);
        
        // A standard 2D rotation of the (x, z) offset by +radians. "counterclockwise" uses
        // -radians instead.
        if (rotateDirection.equals("clockwise")) {
            movement=new Vector3f(
                center.x + (float)((para.x)*Math.cos(radians) - (para.z)*Math.sin(radians)),
                actingNode.getLocation().y,
                        
                center.z + (float)((para.x)*Math.sin(radians) + (para.z)*Math.cos(radians))
            );
        } else if (rotateDirection.equals("counterclockwise")) {
            movement=new Vector3f(
                center.x + (float)((para.x)*Math.cos(-radians) - (para.z)*Math.sin(-radians)),
                actingNode.getLocation().y,
                        
                center.z + (float)((para.x)*Math.sin(-radians) + (para.z)*Math.cos(-radians))
            );
        } else if (rotateDirection.equals("up")) {
            // Rotates the (y, z) offset by -radians for "up"; "down" uses +radians.
            movement=new Vector3f(
                actingNode.getLocation().x,
                center.y + (float)((para.y)*Math.cos(-radians) - (para.z)*Math.sin(-radians)),
                        
                center.z + (float)((para.y)*Math.sin(-radians) + (para.z)*Math.cos(-radians))
            );
        } else if (rotateDirection.equals("down")) {
            movement=new Vector3f(
                actingNode.getLocation().x,
                center.y + (float)((para.y)*Math.cos(radians) - (para.z)*Math.sin(radians)),
                        
                center.z + (float)((para.y)*Math.sin(radians) + (para.z)*Math.cos(radians))
            );
        }
        
        if (movement != null) {
            actingNode.setLocation(movement);
        }
        // A physical model with a rigid body has its collision body reset after the move. This
        // check runs even when no move was made.
        if (actingNode.getIsPhysicalEnabled()) {
            if (GlobalData.physicsRigidBodylMap.containsKey(actingNode)) {
                ModelUtility.resetModelCollisionBody(actingNode);
            }
        }
    }

    public void setModelNode(ModelNode objectData) {
        this.modelNode = objectData;
    }
    
    public void setRotateDirection(String rotateDirection) {
        this.rotateDirection = rotateDirection;
    }
    
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    
    public void setLocationObject(LocationObject locationObject) {
        this.locationObject=locationObject;
    }
    
    /**
     * Reference node passed to LocationAttr.getLocation when the centre is resolved.
     */
    public void setAnObject(ModelNode targetNode) {
        this.targetNode=targetNode;
    }
    
    
}
