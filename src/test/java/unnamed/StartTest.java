/*
 * Checks start-up: when loading ends, the disclaimer page is shown, and each of its three answers
 * is tested. The left soft key or a tap on the bar's left half leads to the map, and the right
 * soft key finishes the activity. Each test starts its own app and stops it at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start and the disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsWithTheLoadingScreenThenTheDisclaimerAndYesGoesToTheDrawnMap() {
		AppDriver app = AppDriver.start();
		// The loading screen's start-up work ends with the disclaimer, which it answers.
		TextPageView disclaimer = app.waitForScreen(TextPageView.class);
		assertEquals(AppContext.loadingScreen, disclaimer.listener);
		assertEquals(100, LoadingScreen.progress);
		assertEquals(AppContext.cmdYes, disclaimer.topItems.get(0));
		assertEquals(AppContext.cmdNo, disclaimer.bottomItems.get(0));

		app.key(AppContext.leftSoftKey);
		MapDisplay map = app.waitForScreen(MapDisplay.class);
		// Tiles load in the background; this waits up to 5 s for at least one to be non-null.
		app.waitFor(() -> loadedTiles(map) > 0, 5000);

		// A key reaches the map through the canvas: down moves the view 5 px.
		int y = map.scrollY[map.zoomLevel];
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// With scrollY at 100 for the current zoom level, one down key leaves 95.
		assertEquals(y - 5, map.scrollY[map.zoomLevel]);
		assertFalse(app.activity.isFinishing());
		app.stop();
	}

	@Test
	public void aTapOnTheLeftHalfOfTheDisclaimerBarAnswersYes() {
		AppDriver app = AppDriver.start();
		app.waitForScreen(TextPageView.class);
		// x 10 and 5 px above the bottom fall on the left half of the soft-key bar.
		app.tapInView(10, app.content().getHeight() - 5);
		app.waitForScreen(MapDisplay.class);
		app.stop();
	}

	@Test
	public void noOnTheDisclaimerEndsTheApp() {
		AppDriver app = AppDriver.start();
		app.waitForScreen(TextPageView.class);
		app.key(AppContext.rightSoftKey);
		// Checked right after the key, with no wait.
		assertTrue(app.activity.isFinishing());
		app.stop();
	}

	private static int loadedTiles(MapDisplay map) {
		// Null cells of tileGrid are tiles not yet loaded; only the non-null ones are counted.
		int n = 0;
		for (BitmapImage[] column : map.tileGrid)
			for (BitmapImage tile : column)
				if (tile != null)
					n++;
		return n;
	}
}
