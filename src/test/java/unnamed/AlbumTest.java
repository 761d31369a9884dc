package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map's places as an album (ArticleForm and AlbumScreen). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	@Test
	public void browsesPreviewsOpensThePlaceAndGoesBackToTheMap() {
		app = AppDriver.startToMap();
		MapDisplay map = (MapDisplay) app.screen();
		app.menu("Album View");
		AlbumScreen album = app.waitForScreen(AlbumScreen.class);
		// the places with a picture: museum, teahouse, bell tower, lake park
		assertEquals(4, album.pageStarts.length);
		app.frame();
		assertNotNull(album.previewImage);

		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		app.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(2, album.currentPage);
		app.frame();
		assertEquals("Bell Tower", ((TextBlock) album.entries.get(album.pageStarts[2])).source.getCaption());

		// the left menu's highlight moves with up and down too
		app.key(AppContext.leftSoftKey);
		assertTrue(album.leftMenuOpen);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(album.leftMenuOpen);
		assertEquals(1, album.menuSelection);
		app.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, album.menuSelection);
		app.key(KeyEvent.KEYCODE_0);
		assertFalse(album.leftMenuOpen);
		assertEquals(2, album.currentPage);

		// the full view of the selected picture's place (places without pictures are not in the album)
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		ArticleTextView page = app.waitForScreen(ArticleTextView.class);
		assertEquals("Bell Tower", page.pageTitle);
		assertEquals(-300, map.scrollX[0]);
		assertEquals(200, map.scrollY[0]);

		app.menu("Back");
		app.waitFor(() -> app.screen() == album, 60000);
		app.key(AppContext.rightSoftKey);
		app.waitFor(() -> app.screen() == map, 60000);
	}
}
