package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.Conversation;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

/**
 * Event.Action.Object.Conversation: a speech bubble with the action's Value as its text above the
 * target, turned to the player, for the first Number's seconds (none: 3); Color ("r,g,b,a") is
 * the bubble's colour.
 */
public class ActionConversation {
    /** Text height in scene units. */
    private static final float TEXT_SIZE = 0.08f;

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
        show(target, action.getValue(), action.getNumberList() == null ? null : action.getNumberList().get(0),
                Utility.stringToColor(action.getColor()));
    }

    /** Shows text in a bubble above target for seconds (null: 3) in bgColor (null: the default). */
    public static void show(ModelNode target, String text, NumberObject seconds, ColorRGBA bgColor) {
        if (seconds == null) {
            seconds = new NumberObject();
            seconds.setNumberValue(3);
        }
        Conversation conversation = new Conversation();
        conversation.setModelNode(target);
        conversation.setDuration(seconds);
        if (bgColor != null) {
            conversation.setBgColor(bgColor);
        }
        conversation.startConversation(createBubble(text, bgColor == null ? new ColorRGBA(0.13f, 0.39f, 0.49f, 0.8f) : bgColor));
    }

    /** The text in white on a box of the bubble's colour, centred on the node's origin. */
    private static Node createBubble(String text, ColorRGBA bgColor) {
        BitmapFont font = GlobalData.assetManager.loadFont("Interface/Fonts/Default.fnt");
        BitmapText bitmapText = new BitmapText(font);
        bitmapText.setSize(TEXT_SIZE);
        bitmapText.setColor(ColorRGBA.White);
        bitmapText.setText(text);
        float width = bitmapText.getLineWidth();
        float height = bitmapText.getHeight();
        bitmapText.setLocalTranslation(-width / 2, height / 2, 0.001f);

        float margin = TEXT_SIZE / 2;
        Geometry box = new Geometry("ConversationBox", new Quad(width + 2 * margin, height + 2 * margin));
        Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", bgColor.clone());
        box.setMaterial(material);
        box.setLocalTranslation(-width / 2 - margin, -height / 2 - margin, 0);

        Node bubble = new Node("ConversationBubble");
        bubble.attachChild(box);
        bubble.attachChild(bitmapText);
        return bubble;
    }
}
