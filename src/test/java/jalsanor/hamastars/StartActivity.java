package jalsanor.hamastars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import com.jme3.app.SimpleApplication;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start: Robolectric starts the activity named by -Dactivity (screen from
 * -Dqualifiers), the manifest's permissions granted, optionally taps a view (-Dclick=TAG), and writes what it shows to target/start/: NAME.png, the window, and NAME.txt,
 * its view tree, the latest dialog and toast, and whether it is finishing.
 * -Dproject=FOLDER first copies that asset folder to the VR player's GlobalData.projectPath, as a
 * user copies a project to the device, and shows the activity the started one hands over to; a
 * running VR scene is written too (its frame clock and nodes with their positions).
 * mvn -q test -Dtest=StartActivity -Dactivity=wellero.mathteaching.MainActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivity {

	@Test
	public void start() throws Exception {
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w1280dp-h800dp-land-mdpi"));
		// the program's log goes to the output; a sound here plays as 200 ms of silence
		org.robolectric.shadows.ShadowLog.stream = System.out;
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
		// The user allows what the manifest asks for.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		if (System.getProperty("project") != null)
			copyAssets(app, System.getProperty("project"), new File(GlobalData.projectPath));
		Class<? extends Activity> type = Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent handedOver = System.getProperty("project") != null ? shadowOf(activity).getNextStartedActivity() : null;
		if (handedOver != null && activity.isFinishing()) {
			activity = Robolectric.buildActivity(Class.forName(handedOver.getComponent().getClassName()).asSubclass(Activity.class), handedOver).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// -Dclick=TAG taps the view tagged TAG; an activity it starts is shown instead.
		if (System.getProperty("click") != null) {
			activity.getWindow().getDecorView().findViewWithTag(System.getProperty("click")).performClick();
			Intent next = null;
			for (int i = 0; i < 3000 && next == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		File dir = new File("target/start");
		dir.mkdirs();
		String name = activity.getClass().getSimpleName();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
			dump(out, root, "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				out.println("dialog:");
				dump(out, dialog.getWindow().getDecorView(), "  ");
			}
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
			out.println("finishing: " + activity.isFinishing());
			// the scene starts on its own thread
			for (int i = 0; i < 3000 && handedOver != null && GlobalData.jmonkeyApp == null; i++)
				Thread.sleep(20);
			if (GlobalData.jmonkeyApp != null) {
				// a second of the scene, the main thread taking its messages as on a device
				for (int i = 0; i < 50; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
					Thread.sleep(20);
				}
				out.println("scene: " + GlobalData.elapsedTime + " ms");
				out.print(GlobalData.jmonkeyApp.enqueue(() -> {
					StringBuilder text = new StringBuilder();
					describe(text, ((SimpleApplication) GlobalData.jmonkeyApp).getRootNode(), "  ");
					return text.toString();
				}).get());
			}
		}
	}

	private static void copyAssets(Application app, String path, File to) throws Exception {
		String[] names = app.getAssets().list(path);
		if (names == null || names.length == 0) {
			to.getParentFile().mkdirs();
			try (java.io.InputStream in = app.getAssets().open(path)) {
				java.nio.file.Files.copy(in, to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			return;
		}
		for (String name : names)
			copyAssets(app, path + "/" + name, new File(to, name));
	}

	private static void describe(StringBuilder text, Spatial spatial, String indent) {
		text.append(indent + spatial.getName() + " at " + spatial.getWorldTranslation() + "\n");
		if (spatial instanceof Node && !"model".equals(spatial.getName()))
			for (Spatial child : ((Node) spatial).getChildren())
				describe(text, child, indent + "  ");
	}

	private static void dump(PrintWriter out, View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		out.println(indent + view.getClass().getName() + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]"
				+ (view.getTag() != null ? " tag=" + view.getTag() : "") + (view.hasOnClickListeners() ? " clickable" : "")
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(out, ((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
