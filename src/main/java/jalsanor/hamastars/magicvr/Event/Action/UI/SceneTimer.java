package jalsanor.hamastars.magicvr.Event.Action.UI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * The scene's count-down timers by identifier, run on the frame clock: UI.StartTimer starts one
 * (Event.Trigger.UI.TimerStart), UI.PauseTimer holds it, UI.StopTimer drops it, and one that counts
 * down to zero fires Event.Trigger.UI.TimerFinish and is dropped. JMonkeyMain runs update every
 * frame and clears the timers when a scene starts.
 */
public class SceneTimer {
    private static final Map<String, SceneTimer> timerList = new LinkedHashMap<String, SceneTimer>();
    private long remainingTime;
    private boolean isPaused = false;

    private SceneTimer(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    /**
     * Starts the timer with seconds to count down; with no seconds (null) a paused timer goes on.
     */
    public static void start(String timerID, Float seconds) {
        SceneTimer timer = timerList.get(timerID);
        if (seconds == null) {
            if (timer != null) {
                timer.isPaused = false;
            }
            return;
        }
        timerList.put(timerID, new SceneTimer((long) (seconds * 1000)));
        TriggerEventBased.checkTriggerWithString("Event.Trigger.UI.TimerStart", timerID);
    }

    public static void pause(String timerID) {
        SceneTimer timer = timerList.get(timerID);
        if (timer != null) {
            timer.isPaused = true;
        }
    }

    public static void stop(String timerID) {
        timerList.remove(timerID);
    }

    /** One frame: the running timers count down by the frame's length. */
    public static void update() {
        long frameTime = GlobalData.elapsedTime - GlobalData.previousElapsedTime;
        for (String timerID : new ArrayList<String>(timerList.keySet())) {
            SceneTimer timer = timerList.get(timerID);
            if (timer == null || timer.isPaused) {
                continue;
            }
            timer.remainingTime -= frameTime;
            if (timer.remainingTime <= 0) {
                timerList.remove(timerID);
                TriggerEventBased.checkTriggerWithString("Event.Trigger.UI.TimerFinish", timerID);
            }
        }
    }

    public static void clear() {
        timerList.clear();
    }
}
