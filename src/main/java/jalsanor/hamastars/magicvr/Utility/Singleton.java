package jalsanor.hamastars.magicvr.Utility;

import jalsanor.hamastars.magicvr.Event.Trigger.World.TimeTrigger;

/**
 * The events whose triggers are checked every frame, by trigger type.
 */
public class Singleton {
    private static Singleton instance = null;

    public final TimeTrigger triggerTimeElapsed = new TimeTrigger("Event.Trigger.World.TimeElapsed", false);
    public final TimeTrigger triggerTimeRepeated = new TimeTrigger("Event.Trigger.World.TimeRepeated", true);

    public static synchronized Singleton Instance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }
}
