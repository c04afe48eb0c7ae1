package jalsanor.hamastars.magicvr.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;

/**
 * The scene being played: the root of its nodes, with the scene's settings in scenesObj.
 */
public class ScenesNode extends Node {
    public ScenesObject scenesObj;

    public ScenesNode(ScenesObject scenesObj) {
        super(scenesObj.getIdentifier());
        this.scenesObj = scenesObj;
    }
}
