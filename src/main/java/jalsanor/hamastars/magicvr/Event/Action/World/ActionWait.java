package jalsanor.hamastars.magicvr.Event.Action.World;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.ScenesNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * This class is used to wait a number of seconds before running the remaining actions of an event.
 */
public class ActionWait {

	/**
	 * Waits the number of seconds given by the first number of the action,
	 * then runs the remaining actions of the event on the given object.
	 */
	public static void act(final EventsObject event, final ActionObject actionXml, final ModelNode anObject, final List<ActionObject> actionList) {

		// An empty list of remaining actions starts no thread.
		if (actionList.size() > 0) {
			// The rest runs only in the scene run it waits in: a scene started again or left
			// meanwhile runs its own events.
			final ScenesNode scene = GlobalData.currentScenes;
			// Sleeping on a separate thread keeps the caller from blocking during the wait.
			Thread thread = new Thread() {
				public void run() {
					// Seconds as a float, e.g. 1.5 becomes 1500 ms. A negative value makes
					// Thread.sleep throw, and the remaining actions then never run.
					float waitTime = actionXml.getNumberList().get(0).getNumberValue();
					try {
						Thread.sleep((long)(waitTime * 1000) );
					} catch (InterruptedException e) {
						// An interrupt only ends the wait early; the remaining actions still run.
						LogUtility.errorLog(ActionWait.class.getSimpleName(), "act", "InterruptedException: " + e.toString());
					}
					// When the app exists, the actions are queued onto its update thread;
					// otherwise they run on this thread.
					if (GlobalData.jmonkeyApp != null) {
						GlobalData.jmonkeyApp.enqueue(new Runnable() {
							@Override
							public void run() {
								// 執行剩餘的動作
								if (scene == GlobalData.currentScenes)
									ActionEventBased.actRemaining(event, actionList, anObject);
							}
						});
					} else {
						// 執行剩餘的動作
						if (scene == GlobalData.currentScenes)
							ActionEventBased.actRemaining(event, actionList, anObject);
					}
				}
			};

			thread.start();
		}
	}
}
