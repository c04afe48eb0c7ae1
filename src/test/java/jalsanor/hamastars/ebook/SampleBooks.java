package jalsanor.hamastars.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wellero.mathteaching.MainActivity;

/** Opens the maths app's sample books as a user does: the app, then a tap on a cover. */
public class SampleBooks {
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Grants what the app asks for and starts it. */
	public static MainActivity startTheMathsApp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		MainActivity maths = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(0);
		return maths;
	}

	/** Taps the cover tagged book and waits for the activity it starts. */
	public static Intent tapCover(MainActivity maths, String book) throws InterruptedException {
		maths.getWindow().getDecorView().findViewWithTag(book).performClick();
		Intent next = shadowOf(maths).getNextStartedActivity();
		// The book is copied on a thread of its own: wait for it in real time too.
		for (int i = 0; i < 3000 && next == null; i++) {
			Thread.sleep(20);
			idle(100);
			next = shadowOf(maths).getNextStartedActivity();
		}
		return next;
	}

	/** Taps the cover tagged book and starts the reader it opens. */
	public static ActivityController<Main> open(MainActivity maths, String book) throws InterruptedException {
		return Robolectric.buildActivity(Main.class, tapCover(maths, book)).setup();
	}
}
