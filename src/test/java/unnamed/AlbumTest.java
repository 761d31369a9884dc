package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;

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

		// two drags up over the picture, past the top of the content: the keys still page through all four
		for (int drag = 0; drag < 2; drag++) {
			app.touch(MotionEvent.ACTION_DOWN, 100, 420);
			for (int y = 390; y >= 90; y -= 30) {
				app.touch(MotionEvent.ACTION_MOVE, 100, y);
				app.frame();
			}
			app.touch(MotionEvent.ACTION_UP, 100, 90);
			app.frame();
		}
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

	/** An album screen built as ArticleForm builds it, with commands on both soft keys and a text entry. */
	@Test
	public void aMenuOpensOnItsFirstCommandAndALongTextIsCutAtTheLastLine() {
		app = AppDriver.start();
		AlbumScreen album = new AlbumScreen("Album");
		Vector<MenuEntry> chosen = new Vector<>();
		album.setListener((command, source) -> chosen.add(command));
		album.addCommand(new MenuEntry("Prev", 3, 1));
		album.addCommand(new MenuEntry("Next", 3, 1));
		for (String title : new String[] {"A", "B", "C"})
			album.addCommand(new MenuEntry(title, 6, 1));
		// the right menu's third command, then the two-command left menu's first
		album.onKey(AppContext.rightSoftKey, AppContext.rightSoftKey);
		album.onKey(13, 22);
		album.onKey(13, 22);
		album.onKey(12, 23);
		assertEquals("C", chosen.lastElement().getTitle());
		album.onKey(AppContext.leftSoftKey, AppContext.leftSoftKey);
		album.onKey(12, 23);
		assertEquals("Prev", chosen.lastElement().getTitle());

		// a text one line taller than 400 px: its last two lines fit on the last line shown
		String text = "x\n".repeat(400 / AppContext.font.getTextHeight() + 1);
		assertEquals(1, album.addTextItem(text));
	}
}
