package jalsanor.hamastars.ebook.TinCan;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Sends learning records (Tin Can style statements) to the store: who (the signed-in account),
 * what (the record name, e.g. "BooksDownload") and the record's object, with the time it
 * happened. Each record is POSTed as JSON to HOST_URL/TinCan/statements on a thread of its own;
 * a record that cannot be sent is only logged.
 */
public class TinCanUpLoader
{
	final String DEV = "TinCanUpLoader";
	private Context context;

	public TinCanUpLoader(Context context)
	{
		this.context = context;
	}

	public void upLoadRecode(final String recodeName, JSONObject recode)
	{
		final JSONObject statement = new JSONObject();
		try
		{
			statement.put("actor", GlobalSetting.Account);
			statement.put("verb", recodeName);
			statement.put("object", recode);
			statement.put("app", context.getPackageName());
			statement.put("timestamp", System.currentTimeMillis());
		}
		catch (JSONException e)
		{
			// only thrown for a null key or a non-finite number
		}
		new Thread()
		{
			@Override
			public void run()
			{
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(Config.HOST_URL + "TinCan/statements").openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					try
					{
						out.write(statement.toString().getBytes(StandardCharsets.UTF_8));
					}
					finally
					{
						out.close();
					}
					Log.d(DEV, recodeName + " sent, HTTP " + connection.getResponseCode());
					connection.disconnect();
				}
				catch (Exception e)
				{
					Log.e(DEV, recodeName + " not sent: " + e.toString());
				}
				finally
				{
					if (connection != null)
					{
						connection.disconnect();
					}
				}
			}
		}.start();
	}
}
