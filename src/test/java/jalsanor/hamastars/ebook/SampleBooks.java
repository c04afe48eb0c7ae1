package jalsanor.hamastars.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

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
		// The support library's FileProvider keeps the folders it lends in a static cache, which
		// Robolectric does not reset, while each test's device has folders of its own.
		try {
			java.lang.reflect.Field folders = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			folders.setAccessible(true);
			((java.util.Map<?, ?>) folders.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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

	/** A quick finger drag through the reader, in window coordinates, its moves 20 ms apart. */
	public static void swipe(Main reader, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 8; i++)
			reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, fromY + (toY - fromY) * i / 8, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, toX, toY, 0));
		idle(1000);
	}

	/** Two fingers through the reader, on either side of (x, y), from apart to apart2 px between them. */
	public static void pinch(Main reader, float x, float y, float apart, float apart2) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		long t = SystemClock.uptimeMillis();
		for (int step = 0; step <= 8; step++) {
			float half = (apart + (apart2 - apart) * step / 8) / 2;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = x - half;
			at[1].x = x + half;
			at[0].y = at[1].y = y;
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: step == 8 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (step == 0)
				reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
			reader.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, x - apart2 / 2, y, 0));
		idle(500);
	}
}
