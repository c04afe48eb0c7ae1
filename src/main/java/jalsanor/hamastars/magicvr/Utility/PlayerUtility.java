package jalsanor.hamastars.magicvr.Utility;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Player.PlayerNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;

/**
 * Player related utility
 */
public class PlayerUtility {

    /**
     * Return location of player view
     * @param pPlayer {@link PlayerObject}
     * @return {@link Vector3f}
     */
    public static Vector3f getPlayerViewLocation(PlayerObject pPlayer){
        if(ScenesUtility.isFixedScenes()){
            return Vector3f.ZERO;
        }
        if(pPlayer.equals(GlobalData.selfPlayer)) {
            return pPlayer.getPlayerNode().getLocation().add(new Vector3f(0, PlayerNode.HEAD_HEIGHT, 0));
        } else {
            return pPlayer.getPlayerNode().getLocation().add(new Vector3f(0, PlayerNode.HEAD_HEIGHT, 0));
        }
    }

    /**
     * Return direction of player view
     * @param pPlayer {@link PlayerObject}
     * @return {@link Vector3f}
     */
    public static Vector3f getPlayerViewDirection(PlayerObject pPlayer){
        if(pPlayer.equals(GlobalData.selfPlayer)){
            return GlobalData.cam.getDirection().normalize();
        } else {
            return pPlayer.getPlayerNode().getRotation().mult(Vector3f.UNIT_Z).normalize();
        }
    }

    /**
     * Return direction at player right hand side
     * @param pPlayer {@link PlayerObject}
     * @return {@link Vector3f}
     */
    public static Vector3f getPlayerViewRightDirection(PlayerObject pPlayer){
        Vector3f dirVector = getPlayerViewDirection(pPlayer);
        Vector3f pPos0 = Vector3f.ZERO;
        Vector3f pPos1 = new Vector3f(dirVector.x, 0, dirVector.z).normalize();
        Vector3f vector = pPos1.subtract(pPos0);
        double x = vector.x*Math.cos(Math.toRadians(90)) - vector.z*Math.sin(Math.toRadians(90));
        double z = vector.x*Math.sin(Math.toRadians(90)) + vector.z*Math.cos(Math.toRadians(90));
        return new Vector3f((float)x, 0, (float)z).normalize();
    }

    /**
     * Return direction at player left hand side
     * @param pPlayer {@link PlayerObject}
     * @return {@link Vector3f}
     */
    public static Vector3f getPlayerViewLeftDirection(PlayerObject pPlayer){
        Vector3f dirVector = getPlayerViewDirection(pPlayer);
        Vector3f pPos0 = Vector3f.ZERO;
        Vector3f pPos1 = new Vector3f(dirVector.x, 0, dirVector.z).normalize();
        Vector3f vector = pPos1.subtract(pPos0);
        double x = vector.x*Math.cos(Math.toRadians(-90)) - vector.z*Math.sin(Math.toRadians(-90));
        double z = vector.x*Math.sin(Math.toRadians(-90)) + vector.z*Math.cos(Math.toRadians(-90));
        return new Vector3f((float)x, 0, (float)z).normalize();
    }

    /**
     * Remove a player from the game
     * @param pIdentifier {@link String}
     */
    public static void removePlayer(String pIdentifier){
        for(int count = 0; count < GlobalData.playerList.size(); count++){
            if(GlobalData.playerList.get(count).getIdentifier().equals(pIdentifier)){
                GlobalData.playerList.get(count).remove();
                break;
            }
        }
    }

}
