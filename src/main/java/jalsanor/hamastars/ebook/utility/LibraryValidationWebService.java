package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Licence check of the bookcase. doVerify asks the store's validation service whether this
 * package may run; only the reply "true" validates it, which is kept in the setting VALIDATION so
 * later starts skip the check. Any other reply, or no reply, is a refusal: a dialog says so and
 * its button closes the bookcase activity.
 */
public class LibraryValidationWebService
{
	final String DEV = "LibraryValidationWebService";
	private Activity activity;

	public LibraryValidationWebService(Activity activity)
	{
		this.activity = activity;
	}

	/** Returns at once; the service is called on a thread of its own. */
	public void doVerify(final String packageName)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				WebService webService = new WebService(Config.HOST_URL + "WebService/LibraryValidationService.asmx", "ValidateLibrary");
				final String reply = webService.getWebServiceReportString("PackageName", packageName);
				Log.d(DEV, "validation reply = " + reply);
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (reply.equalsIgnoreCase("true"))
						{
							activity.getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE)
									.edit().putString("VALIDATION", "true").commit();
						}
						else
						{
							refuse();
						}
					}
				});
			}
		}.start();
	}

	private void refuse()
	{
		new AlertDialog.Builder(activity)
				.setTitle(Config.StringsDic.containsKey("validationFailTitle") ? Config.StringsDic.get("validationFailTitle") : "授權驗證失敗")
				.setMessage(Config.StringsDic.containsKey("validationFailMsg") ? Config.StringsDic.get("validationFailMsg") : "此程式未通過授權驗證，將關閉書櫃。")
				.setCancelable(false)
				.setPositiveButton(Config.StringsDic.containsKey("okMsg") ? Config.StringsDic.get("okMsg") : "確定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						activity.finish();
					}
				})
				.show();
	}
}
