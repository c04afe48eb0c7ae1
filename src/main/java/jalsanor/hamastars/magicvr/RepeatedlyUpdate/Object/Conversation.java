/*
 * Shows a triangle pointer and a supplied node above a model for a set time. startConversation
 * clears the model's conversation node, attaches both parts, registers this object for repeated
 * updates and starts a timer thread. While registered, act lifts the conversation node above the
 * model once and turns it toward the local player's view on every call. When the timer ends,
 * removal is queued onto the jME application thread, which detaches the content and unregisters
 * this object.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.bounding.BoundingBox;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.PlayerUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class Conversation extends RepeatedlyUpdateBasedObject {
    
    /**
     * Self-reference set in the constructor; the delayed removal task uses it to unregister this
     * object.
     */
    private Conversation conversation=null;
    
    /**
     * Zero means the height offset is not computed yet; the first act call fills it from the
     * model's bounds.
     */
    private float topY=0;
    
    private ModelNode modelNode=null;
    
    /**
     * Display time in seconds; the timer sleeps getNumberValue()*1000 milliseconds.
     */
    private NumberObject numberObject=new NumberObject();
    
    private ColorRGBA bgColor=null;
    
    public Conversation() {
        conversation=this;
        // Default triangle colour, with alpha 0.8; setBgColor must be called before
        // startConversation to take effect.
        bgColor=new ColorRGBA(0.13f,0.39f,0.49f,0.8f);
    }
    @Override
    public void act() {
        super.act();
        
        if (topY == 0) {
            // A BoundingBox Y extent is half the box height, so a model with half-height 0.9 gives
            // topY 0.93. The cast requires the world bound to be a BoundingBox.
            topY = ((BoundingBox)modelNode.getModel().getWorldBound()).getYExtent() + (0.03f) ;
            modelNode.getConversationNode().setLocalTranslation(new Vector3f(0, topY, 0));
        }
        
        // The Y axis is passed as up, so the node turns toward the player and stays upright.
        modelNode.getConversationNode().lookAt(PlayerUtility.getPlayerViewLocation(GlobalData.selfPlayer),Vector3f.UNIT_Y);
    }
    
    public void setModelNode(ModelNode modelNode) {
        this.modelNode=modelNode;
    }
    
    public void setDuration(NumberObject numberObject) {
        this.numberObject=numberObject.clone();
    }
    
    public void setBgColor(ColorRGBA bgColor) {
        this.bgColor=bgColor;
    }
    
    public void startConversation(final Node node) {
        // Clears any earlier content, so a new conversation replaces the old one.
        modelNode.getConversationNode().detachAllChildren();
        // The triangle's tip is at the origin, and its 0.09-wide base sits at height 0.12.
        Node triangle= Model.createTriangle(Vector3f.ZERO, new Vector3f(0.045f,0.12f,0f), new Vector3f(-0.045f,0.12f,0f),bgColor, false);
        
        modelNode.getConversationNode().attachChild(triangle);
        modelNode.getConversationNode().attachChild(node);
        
        // Centres the content one half-height above the triangle base: a half-height of 0.05 gives
        // y 0.17, so the content's bottom edge rests at 0.12.
        node.setLocalTranslation(0, ((BoundingBox)node.getWorldBound()).getYExtent()+(0.12f), 0);
        
        modelNode.addRepeatedlyUpdateObject(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt is swallowed, so removal still runs, only sooner.
                    Thread.sleep((long)(numberObject.getNumberValue()*1000));
                } catch (InterruptedException ex) {
                }
                // Scene-graph changes go through enqueue so they run on the jME update thread
                // instead of this timer thread.
                GlobalData.jmonkeyApp.enqueue(new Runnable() {
                    public void run() {
                        // Content is cleared only if this node is still attached. If a later
                        // startConversation replaced it, the newer content stays, although this
                        // object is still unregistered.
                        if (node.getParent() == modelNode.getConversationNode()) {
                            modelNode.getConversationNode().detachAllChildren();
                        }
                        modelNode.removeRepeatedlyUpdateObject(conversation);
                    }
                });
            }
        }).start();
    }
    
}
