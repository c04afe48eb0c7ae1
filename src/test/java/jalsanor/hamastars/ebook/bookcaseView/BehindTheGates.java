package jalsanor.hamastars.ebook.bookcaseView;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Tests and tries of the bookcase begin behind its gates: this shadow of Config gives a trial end
 * after today, and validated() writes what a validated install holds. Use it with
 * {@code @org.robolectric.annotation.Config(shadows = BehindTheGates.class, instrumentedPackages = "jalsanor.hamastars.ebook.Loader")}.
 */
@Implements(Config.class)
public class BehindTheGates {

	@Implementation
	public static String getTryBookCaseDate() {
		return "2999/12/31";
	}

	/** The setting a validated install holds. */
	public static void validated() {
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE)
				.edit().putString("VALIDATION", "true").commit();
	}

	/** Starts the bookcase behind its gates. */
	public static FliperBookCase start() {
		validated();
		FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return bookcase;
	}
}
