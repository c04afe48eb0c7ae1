package jalsanor.hamastars.magicvr.ModifiedCore;

/**
 * The player's rigid body: jME bullet's RigidBodyControl of a mass, as the spawner's falling
 * objects use it (added to GlobalData.physicsSpace).
 */
public class RigidBodyControl extends com.jme3.bullet.control.RigidBodyControl {
    public RigidBodyControl(float mass) {
        super(mass);
    }
}
