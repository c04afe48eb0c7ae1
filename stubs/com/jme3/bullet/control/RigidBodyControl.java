package com.jme3.bullet.control;

import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

/**
 * STAND-IN for jME bullet's RigidBodyControl (jme3-bullet is not served here): a body of a mass
 * on its spatial. A body of mass 0 is static; any other gains gravity times the step in velocity
 * and moves its spatial by velocity times the step (PhysicsSpace.update).
 */
public class RigidBodyControl extends AbstractControl {
    private final float mass;
    private final Vector3f gravity = new Vector3f(0, -9.81f, 0);
    private final Vector3f linearVelocity = new Vector3f();

    public RigidBodyControl(float mass) {
        this.mass = mass;
    }

    public float getMass() {
        return mass;
    }

    public void setGravity(Vector3f gravity) {
        this.gravity.set(gravity);
    }

    public void setLinearVelocity(Vector3f velocity) {
        linearVelocity.set(velocity);
    }

    public Vector3f getLinearVelocity() {
        return linearVelocity.clone();
    }

    /** Called by PhysicsSpace.update. */
    public void step(float time) {
        if (mass <= 0 || spatial == null) {
            return;
        }
        linearVelocity.addLocal(gravity.mult(time));
        Vector3f world = spatial.getWorldTranslation().add(linearVelocity.mult(time));
        if (spatial.getParent() != null) {
            spatial.setLocalTranslation(spatial.getParent().worldToLocal(world, null));
        } else {
            spatial.setLocalTranslation(world);
        }
    }

    @Override
    protected void controlUpdate(float tpf) {
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
}
