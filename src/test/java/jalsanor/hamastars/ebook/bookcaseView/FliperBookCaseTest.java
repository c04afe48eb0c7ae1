/*
 * Builds the bookcase activity under Robolectric and checks that the trial-version message from
 * the shared strings dictionary is the latest toast shown, and that the activity is already
 * finishing once setup returns.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.Loader.Config;

@RunWith(RobolectricTestRunner.class)
public class FliperBookCaseTest {

	@Test
	public void startShowsTheTrialMessageAndFinishes() {
		FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class).setup().get();
		assertNotNull(Config.StringsDic.get("tryVerMsg"));
		assertEquals(Config.StringsDic.get("tryVerMsg"), ShadowToast.getTextOfLatestToast());
		assertTrue(bookcase.isFinishing());
	}
}
