package jalsanor.hamastars.ebook.Web;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the attribute maps read from a book into JSON: a map becomes a JSONObject with its keys
 * as strings, a list a JSONArray, and any other value stays as it is.
 */
public class JSONOperation {

	public static JSONObject hashMapToJsonObject(Map<?, ?> map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<?, ?> entry : map.entrySet())
			json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
		return json;
	}

	private static Object toJson(Object value) throws JSONException {
		if (value instanceof Map)
			return hashMapToJsonObject((Map<?, ?>) value);
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value)
				array.put(toJson(item));
			return array;
		}
		return value == null ? JSONObject.NULL : value;
	}
}
