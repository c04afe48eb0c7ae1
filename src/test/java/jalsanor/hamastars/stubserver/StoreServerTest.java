/*
 * Checks that a refused licence check shows a dialog and closes the activity. Before each test, a
 * StoreServer is started on a temporary data folder, and Config.HOST_URL is pointed at it on the
 * loopback address. The test then calls doVerify and waits on the main looper until a dialog
 * appears. It presses the dialog's positive button and checks that the activity is finishing and
 * that nothing was stored. After each test, the server is stopped and the old URL is put back.
 */
package jalsanor.hamastars.stubserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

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
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;

/** The licence check through the app's own client, against the store stand-in on a free loopback port. */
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
		server = new StoreServer(data.getRoot(), 0);
		// Config.HOST_URL is a static field that outlives this test, so its value is kept here for
		// stop to restore.
		hostUrl = Config.HOST_URL;
		// The port is read back from the server because 0 was passed to the constructor.
		Config.HOST_URL = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stop()
	{
		server.stop();
		Config.HOST_URL = hostUrl;
	}

	@Test
	public void licenceValidationIsRefusedAndClosesTheActivity() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new LibraryValidationWebService(activity).doVerify(activity.getPackageName());
		// Polls every 20 ms for at most 3000 rounds, about 60 s, and stops as soon as any dialog
		// exists.
		for (int i = 0; i < 3000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
		{
			Thread.sleep(20);
			// Runs the tasks posted to the main looper, so a dialog queued there can actually be
			// shown.
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a refusal dialog is shown", dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main-thread work queued by the click run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// A refusal must leave no VALIDATION entry in the app's shared preferences.
		assertFalse(prefs().contains("VALIDATION"));
	}

	private android.content.SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
	}
}
