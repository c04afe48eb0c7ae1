package jalsanor.hamastars.magicvr.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Variable.VariableObject;

/**
 * The scene's statistics: a record each time a value is set (a Float variable or the score), kept
 * until the score upload sends them.
 */
public class StatisticUtility {
    private static JSONArray recordList = new JSONArray();

    /**
     * Records that the value of type ("variable" or "score") with the identifier id was set: the
     * value it now holds and the scene time in ms.
     */
    public static synchronized void save(String type, String id) {
        VariableObject variable = VariableObject.find(id);
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("id", id);
            record.put("value", type.equals("score") ? Float.toString(GlobalData.score) : variable == null ? "" : variable.getValue());
            record.put("time", GlobalData.elapsedTime);
        } catch (JSONException e) {
            // only thrown for a null key or a non-finite number
        }
        recordList.put(record);
    }

    /** The records saved since the last call; they are given once. */
    public static synchronized JSONArray takeRecords() {
        JSONArray records = recordList;
        recordList = new JSONArray();
        return records;
    }
}
