/*
 * Creates models for one action of an event and pauses the event until they are reported as
 * created. act splits the action's object types and file paths on ';', counts the types that
 * contain a '.', and calls Model.createModel for each of them at the resolved location, all
 * sharing one CreatedHandler. The handler expects each Message to carry a ModelNode in obj. For
 * each message it drops that node's id from GlobalData.createdModelNodeList. Once the pending
 * count reaches zero, it removes the event from the paused list and queues the remaining actions
 * on the jME application.
 */
package jalsanor.hamastars.magicvr.Event.Action.ObjectType;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class ActionCreateObject {

    private static final String TAG = ActionCreateObject.class.getSimpleName();

    /**
     * Resumes a paused event once all models of the action have been created. It removes the event id from the
     * paused list and runs the remaining actions of the event on the host object, on the scene's
     * thread; the event then finishes as usual.
     */
    public static class CreatedHandler extends Handler {

        /**
         * Counts models still to be reported; act overwrites the default of 1 with the number of
         * dotted types, and lowers it for each createModel call that returns null.
         */
        private int pendingModels = 1;

        public List<ActionObject> remainingActionList = null;

        public ModelNode anObject = null;

        public String eventID = null;

        public EventsObject event = null;

        /** Messages come on the main thread: the scene's thread, where actions run, has no Looper. */
        public CreatedHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            // The removal holds the list's own lock.
            synchronized (GlobalData.createdModelNodeList) {
                GlobalData.createdModelNodeList.remove(((ModelNode) msg.obj).getIdentifier());
            }

            // Only the last expected message resumes the event; e.g. with 3 models the first two
            // messages decrement to 2 and 1 and return.
            if (--pendingModels > 0) {
                return;
            }

            GlobalData.pausedEventList.remove(eventID);

            // enqueue hands the lambda to the jME application, moving the remaining actions from
            // the main thread back to the scene's thread.
            GlobalData.jmonkeyApp.enqueue(() -> ActionEventBased.actRemaining(event, remainingActionList, anObject));
        }
    }

    public static void act(ActionObject aObject, EventsObject event, ModelNode hostNodeObj, List<ActionObject> remainingActionList) {

        List<LocationObject> locationXmlList = aObject.getLocationList();

        LocationObject locationXml = locationXmlList.get(0);

        if(locationXml != null) {

            String objectTypes[] = aObject.getObjectType().split(";");

            String filePathes[] = aObject.getFilePath().split(";");

            Vector3f location = LocationAttr.getLocation(locationXml, hostNodeObj);

            if(location != null && objectTypes != null) {

                // Only entries containing '.' are treated as models; e.g. "a.obj;box;b.fbx" gives
                // modelCount 2, and "box" is also skipped in the loop below.
                int modelCount = 0;
                for (String type : objectTypes) {
                    if (type.contains(".")) {
                        modelCount++;
                    }
                }

                CreatedHandler uh = new CreatedHandler();
                uh.remainingActionList = remainingActionList;
                uh.anObject = hostNodeObj;
                uh.eventID = event.getIdentifier();
                uh.event = event;
                // The handler is fully set up before any createModel call, so a message that
                // arrives early already sees the right count.
                uh.pendingModels = modelCount;

                for(int i = 0; i < objectTypes.length; i++) {

                    if(objectTypes[i].contains(".")) {

                        // The paused list is created on first use and cleared otherwise, so it
                        // holds only this event's id; this repeats for each model entry and leaves
                        // a single copy.
                        if(GlobalData.pausedEventList == null) {
                            GlobalData.pausedEventList = new ArrayList<String>();
                        } else {
                            GlobalData.pausedEventList.clear();
                        }

                        GlobalData.pausedEventList.add(event.getIdentifier());

                        // The file path at the same index is used only when both lists have equal
                        // length and that path is neither empty nor one space; otherwise
                        // createModel gets an empty path.
                        if (filePathes != null && filePathes.length == objectTypes.length && !filePathes[i].equals("") && !filePathes[i].equals(" ")) {

                            // A null return is treated as a model that will never be reported, so
                            // the pending count drops here.
                            if (Model.createModel(objectTypes[i], filePathes[i], UUID.randomUUID().toString(), location, uh) == null) {
                                uh.pendingModels--;
                            }

                        } else {

                            if (Model.createModel(objectTypes[i], "", UUID.randomUUID().toString(), location, uh) == null) {
                                uh.pendingModels--;
                            }
                        }
                    }
                }
            }
        }
    }
}
