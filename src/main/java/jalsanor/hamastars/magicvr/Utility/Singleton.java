package jalsanor.hamastars.magicvr.Utility;

import jalsanor.hamastars.magicvr.Event.Trigger.Collision.CollisionTrigger;
import jalsanor.hamastars.magicvr.Event.Trigger.World.TimeTrigger;

/**
 * The events whose triggers are checked every frame, by trigger type. A scene start makes a new
 * instance (reset), so the events of an earlier scene are not kept.
 */
public class Singleton {
    private static Singleton instance = null;

    public final TimeTrigger triggerTimeElapsed = new TimeTrigger("Event.Trigger.World.TimeElapsed", false);
    public final TimeTrigger triggerTimeRepeated = new TimeTrigger("Event.Trigger.World.TimeRepeated", true);
    public final CollisionTrigger triggerCollidedWith = new CollisionTrigger("Event.Trigger.Object.CollidedWith");
    public final CollisionTrigger triggerAnObjCollidedWith = new CollisionTrigger("Event.Trigger.Object.AnObjCollidedWith");
    public final CollisionTrigger triggerCollidedWithType = new CollisionTrigger("Event.Trigger.Object.CollidedWithType");
    public final CollisionTrigger triggerCollidedWithObj = new CollisionTrigger("Event.Trigger.Group.CollidedWithObj");

    public static synchronized Singleton Instance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    /** Drops the events of the scene played before. */
    public static synchronized void reset() {
        instance = null;
    }
}
