package jalsanor.hamastars.magicvr.Event.Action.Score;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.StatisticUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * Uploads the player's score with the statistics saved since the last upload, as the learning
 * record "VRScore" of the signed-in account (sent to the store at Config.HOST_URL).
 */
public class ActionUpload {

    public static void act(ActionObject actionObject) {
        JSONObject record = new JSONObject();
        try {
            record.put("scene", GlobalData.currentScenes == null ? "" : GlobalData.currentScenes.scenesObj.getIdentifier());
            record.put("score", Float.toString(GlobalData.score));
            record.put("statistics", StatisticUtility.takeRecords());
        } catch (JSONException e) {
            // only thrown for a null key or a non-finite number
        }
        new TinCanUpLoader(GlobalSetting.currentActivity).upLoadRecode("VRScore", record);
    }
}
