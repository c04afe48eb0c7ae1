package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Event.Action.Object.VoiceConversation: the target says the scene sound TargetSound once and,
 * when the action has a Value, shows it as a speech bubble as Conversation does.
 */
public class ActionVoiceConversation {
    public static void act(ActionObject action, ModelNode triggeredObj) {
        // The first object is the target; none, or one that is not a scene object, does nothing.
        if (action.getObjectList() == null) {
            return;
        }
        Node node = ObjectAttr.getObject(action.getObjectList().get(0), triggeredObj);
        if (!(node instanceof ModelNode)) {
            return;
        }
        ModelNode target = (ModelNode) node;
        SoundResource sound = GlobalData.soundResourceList.get(action.getTargetSound());
        if (sound != null) {
            sound.play(false);
        }
        if (!action.getValue().equals("")) {
            ActionConversation.show(target, action.getValue(), action.getNumberList() == null ? null : action.getNumberList().get(0),
                    Utility.stringToColor(action.getColor()));
        }
    }
}
