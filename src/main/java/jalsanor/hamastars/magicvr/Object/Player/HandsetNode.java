package jalsanor.hamastars.magicvr.Object.Player;

import com.jme3.scene.Node;

/**
 * A VR handset (hand controller) in the scene. The player here has no handsets (a VR device is not
 * part of this build), so the type is only named by Player.ActionWalkWithVector, which is given
 * none.
 */
public class HandsetNode extends Node {
}
