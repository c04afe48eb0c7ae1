package jalsanor.hamastars.ebook.Thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * Online sign-in of the bookcase. run() sends GlobalSetting.Account and PassWord (or, when no
 * account is typed, the last signed-in account saved in the settings) to the account service,
 * whose reply "1" means accepted. The outcome goes to the public handler on the main thread,
 * what=1 meaning signed in; the bookcase also sends what=1 there itself after an offline check.
 * On sign-in the account and password are saved for the next offline check and the bookcase's
 * handler gets 3 (update the button) or 4 (also clean the previous user's data, when the account
 * differs from the saved one). On refusal it gets 2, the same as a cancelled login dialog.
 */
public class LoginThread extends Thread
{
	final String DEV = "LoginThread";
	private final int LOGIN_OK = 1;
	private final int LOGIN_REFUSED = 0;
	// what values the bookcase's handler takes
	private final int LOGIN_CANCEL = 2;
	private final int UPDATE_BUTTON_TEXT = 3;
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA = 4;

	private Context context;
	private Handler fliperCaseLoginHandler;

	public Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			SharedPreferences setting = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
			if (msg.what == LOGIN_OK)
			{
				String savedAccount = setting.getString("Account", "");
				GlobalSetting.isLogIn = true;
				GlobalSetting.loginToken = "Basic " + Base64.encodeToString((GlobalSetting.Account + ":"
						+ CipherUtility.getEncodePassword(GlobalSetting.PassWord)).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("Account", GlobalSetting.Account);
				editor.putString("Password", GlobalSetting.PassWord);
				editor.putInt("ErrorCount", 0);
				editor.commit();
				if (fliperCaseLoginHandler != null)
				{
					boolean userChanged = savedAccount.length() != 0 && !savedAccount.equals(GlobalSetting.Account);
					fliperCaseLoginHandler.sendEmptyMessage(userChanged ? UPDATE_BUTTON_TEXT_AND_CLEAN_DATA : UPDATE_BUTTON_TEXT);
				}
			}
			else
			{
				GlobalSetting.isLogIn = false;
				if (Config.errorLoginLockDelete)
				{
					setting.edit().putInt("ErrorCount", setting.getInt("ErrorCount", 0) + 1).commit();
				}
				Toast.makeText(context, Config.StringsDic.containsKey("loginfail") ? Config.StringsDic.get("loginfail") : "登入失敗", Toast.LENGTH_SHORT).show();
				if (fliperCaseLoginHandler != null)
				{
					fliperCaseLoginHandler.sendEmptyMessage(LOGIN_CANCEL);
				}
			}
		}
	};

	public LoginThread(Context context)
	{
		this.context = context;
	}

	public void setFliperCaseLoginHandler(Handler handler)
	{
		this.fliperCaseLoginHandler = handler;
	}

	@Override
	public void run()
	{
		// auto sign-in at the bookcase starts with no typed account: use the saved one
		if (GlobalSetting.Account == null || GlobalSetting.Account.length() == 0)
		{
			SharedPreferences setting = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
			GlobalSetting.Account = setting.getString("Account", "");
			GlobalSetting.PassWord = setting.getString("Password", "");
		}
		String userData = "<UserData><LoginID>" + TextUtils.htmlEncode(GlobalSetting.Account) + "</LoginID><PassWord>"
				+ CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "</PassWord></UserData>";
		WebService webService = new WebService(Config.HOST_URL + "WebService/AccountService.asmx", "MobileLoginByString");
		String reply = webService.getWebServiceReportString("doc", userData);
		Log.d(DEV, "sign-in reply = " + reply);
		handler.sendEmptyMessage("1".equals(reply) ? LOGIN_OK : LOGIN_REFUSED);
	}
}
