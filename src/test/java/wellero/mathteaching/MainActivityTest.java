/*
 * Starts MainActivity on a fixed large landscape screen, with its permissions granted, and walks
 * the view tree it builds. The root is checked for a banner, then a bar whose own first child also
 * has a bitmap background, then a cover area. The cover area must hold exactly four tagged images,
 * tagged "1" to "4" in tree order, each with a bitmap and a click listener. All four must sit in a
 * single shelf.
 */
package wellero.mathteaching;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The qualifiers give a 1280 by 800 dp, extra-large, landscape, mdpi screen, so every run builds
 * its layout for the same configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MainActivityTest {

	@Test
	public void startShowsBannerBarAndTheFourCoversInOrder() {
		// Granted before the activity is built, so any permission checks made during setup find
		// these six permissions granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main-looper tasks left over from setup before any view is inspected.
		shadowOf(Looper.getMainLooper()).idle();

		// The first child of android.R.id.content is the activity's own root layout; children 0, 1
		// and 2 are taken as the banner, the bar and the covers.
		LinearLayout main = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		RelativeLayout banner = (RelativeLayout) main.getChildAt(0);
		RelativeLayout bar = (RelativeLayout) main.getChildAt(1);
		// If the background is not a BitmapDrawable, the cast throws and the test fails, not just
		// the null check.
		assertNotNull(((BitmapDrawable) banner.getBackground()).getBitmap());
		assertNotNull(((BitmapDrawable) bar.getBackground()).getBitmap());
		assertNotNull(((BitmapDrawable) bar.getChildAt(0).getBackground()).getBitmap());

		List<ImageView> covers = new ArrayList<ImageView>();
		collectCovers(main.getChildAt(2), covers);
		assertEquals(4, covers.size());
		for (int i = 0; i < 4; i++) {
			// Tags are compared as strings, so "1" matches but an Integer 1 would not. The order
			// is the depth-first order of collectCovers.
			assertEquals("" + (i + 1), covers.get(i).getTag());
			assertNotNull(((BitmapDrawable) covers.get(i).getDrawable()).getBitmap());
			assertTrue(covers.get(i).hasOnClickListeners());
		}
		// The cover area's first child must hold exactly one child.
		assertEquals("one shelf", 1, ((ViewGroup) ((ViewGroup) main.getChildAt(2)).getChildAt(0)).getChildCount());
	}

	/**
	 * Walks the tree depth-first, parent before children, and adds only ImageViews that have a
	 * non-null tag, so untagged images such as icons are left out.
	 */
	private static void collectCovers(View view, List<ImageView> covers) {
		if (view instanceof ImageView && view.getTag() != null)
			covers.add((ImageView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectCovers(((ViewGroup) view).getChildAt(i), covers);
	}
}
