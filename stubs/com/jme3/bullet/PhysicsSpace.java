package com.jme3.bullet;

import com.jme3.bullet.control.RigidBodyControl;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for jME bullet's PhysicsSpace (jme3-bullet is not served here): the rigid bodies added
 * to it fall by their own gravity and move by their velocity each step; there are no collisions.
 */
public class PhysicsSpace {
    private final List<RigidBodyControl> bodyList = new ArrayList<RigidBodyControl>();

    public synchronized void add(Object object) {
        if (object instanceof RigidBodyControl && !bodyList.contains(object)) {
            bodyList.add((RigidBodyControl) object);
        }
    }

    public synchronized void remove(Object object) {
        bodyList.remove(object);
    }

    /** One step of time seconds for every body still on a spatial. */
    public synchronized void update(float time) {
        for (RigidBodyControl body : new ArrayList<RigidBodyControl>(bodyList)) {
            if (body.getSpatial() == null) {
                bodyList.remove(body);
            } else {
                body.step(time);
            }
        }
    }
}
