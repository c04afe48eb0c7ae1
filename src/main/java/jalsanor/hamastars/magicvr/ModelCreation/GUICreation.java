package jalsanor.hamastars.magicvr.ModelCreation;

import com.jme3.scene.Node;
import com.jme3.texture.Texture2D;
import com.jme3.ui.Picture;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Makes the flat pictures of the screen overlay (the application's GUI node), sized in pixels.
 */
public class GUICreation {
    /**
     * The image file at path (an absolute path) as an overlay picture of width by height pixels,
     * its lower left corner at the node's origin; its see-through parts stay see-through when
     * useAlpha.
     */
    public static Node createPicture(String path, float width, float height, boolean useAlpha) {
        Picture picture = new Picture("Picture");
        picture.setTexture(GlobalData.assetManager, (Texture2D) Model.loadTexture(path), useAlpha);
        picture.setWidth(width);
        picture.setHeight(height);
        Node node = new Node("GUIPicture");
        node.attachChild(picture);
        return node;
    }
}
