package jalsanor.hamastars.stubserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;
import jalsanor.hamastars.ebook.utility.WebService;

/** The store stand-in on a free loopback port, driven by the app's own clients. */
@RunWith(RobolectricTestRunner.class)
public class StoreServerTest
{
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private StoreServer server;
	private String hostUrl;

	@Before
	public void start() throws Exception
	{
		write("accounts.txt", "reader\tsecret\n");
		write("marquee.txt", "New books\thttp://127.0.0.1/new\nClosed Monday\t\n");
		server = new StoreServer(data.getRoot(), 0);
		hostUrl = Config.HOST_URL;
		Config.HOST_URL = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stop()
	{
		server.stop();
		Config.HOST_URL = hostUrl;
		GlobalSetting.Account = GlobalSetting.PassWord = GlobalSetting.loginToken = "";
		GlobalSetting.isLogIn = false;
	}

	@Test
	public void signInIsCheckedAgainstTheAccounts()
	{
		assertEquals("accepted: the bookcase updates its button", 3, signIn("reader", "secret"));
		assertTrue(GlobalSetting.isLogIn);
		assertEquals("reader", prefs().getString("Account", ""));
		assertEquals("refused: the bookcase treats it as a cancel", 2, signIn("reader", "wrong"));
		assertFalse(GlobalSetting.isLogIn);
		assertEquals(2, signIn("nobody", "secret"));
	}

	@Test
	public void marqueeListsTheDataEntriesAndUnknownCallsGiveError()
	{
		String xml = new WebService(Config.HOST_URL + "WebService/MarqueeService.asmx", Config.marqueeMethod)
				.getWebServiceReportString("Body", "1");
		assertEquals("<MarqueeList><Marquee Message=\"New books\" Link=\"http://127.0.0.1/new\"/>"
				+ "<Marquee Message=\"Closed Monday\" Link=\"\"/></MarqueeList>", xml);
		assertEquals("Error", new WebService(Config.HOST_URL + "WebService/X.asmx", "NoSuchMethod").getWebServiceReportString("a", "b"));
	}

	@Test
	public void licenceValidationIsRefusedAndClosesTheActivity() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new LibraryValidationWebService(activity).doVerify(activity.getPackageName());
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a refusal dialog is shown", dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(prefs().contains("VALIDATION"));
	}

	private int signIn(String account, String password)
	{
		GlobalSetting.Account = account;
		GlobalSetting.PassWord = password;
		final int[] what = {-1};
		LoginThread login = new LoginThread(RuntimeEnvironment.getApplication());
		login.setFliperCaseLoginHandler(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				what[0] = msg.what;
			}
		});
		login.run();
		shadowOf(Looper.getMainLooper()).idle();
		return what[0];
	}

	private android.content.SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
	}

	private void write(String name, String text) throws Exception
	{
		Files.write(new File(data.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
